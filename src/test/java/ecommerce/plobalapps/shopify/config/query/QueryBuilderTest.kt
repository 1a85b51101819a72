/*
 * Checks QueryBuilder's string builders for the sort and filter parts of a query, using plain
 * strings and Gson-built FilterModels with no Android setup.
 */
package ecommerce.plobalapps.shopify.config.query

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import plobalapps.android.baselib.model.FilterModel

class QueryBuilderTest {

    @Test
    fun buildsTheSortQueryWithCreatedDescForUnknownOrders() {
        // The input has the form FIELD-ORDER. PRICE maps to price and BEST_SELLING maps to
        // best-selling, with the order lowercased.
        assertEquals("&sortBy=price&sortOrder=asc", QueryBuilder.buildSortQuery("PRICE-ASC"))
        assertEquals("&sortBy=best-selling&sortOrder=desc", QueryBuilder.buildSortQuery("BEST_SELLING-DESC"))
        // BEST_SELLING with ASC has no mapping, so the builder falls back to created with desc.
        assertEquals("&sortBy=created&sortOrder=desc", QueryBuilder.buildSortQuery("BEST_SELLING-ASC"))
    }

    @Test
    fun buildsTheFilterQueryFromTheSelectedValuesOnly() {
        val filters = Gson().fromJson(
            """[{"id":"color","selectedValues":[{"value":"red"},{"value":"blue"}]},
                {"id":"size","selectedValues":[]},
                {"id":"vendor","selectedValues":[{"value":"Acme"}]}]""",
            Array<FilterModel>::class.java
        )
        // The values of one filter are joined with "|" in one restrictBy part. Size, which has no
        // selected values, adds nothing. A null list gives an empty string.
        assertEquals("&restrictBy[color]=red|blue&restrictBy[vendor]=Acme", QueryBuilder.buildFilterQuery(ArrayList(filters.toList())))
        assertEquals("", QueryBuilder.buildFilterQuery(null))
    }
}
