/*
 * Turns sort choices and selected filter values into query-string fragments, each starting with
 * "&". Callers append these fragments to a request URL.
 */
package ecommerce.plobalapps.shopify.config.query

import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.FilterValueModel

object QueryBuilder {

    fun buildSortQuery(sortOrder: String): String {
        var URL = ""
        // Any unrecognised key, including an empty one, falls back to created/desc, so the result
        // is never empty.
        when (sortOrder) {
            "CREATED-DESC" -> URL += "&sortBy=created&sortOrder=desc"
            "CREATED-ASC" -> URL += "&sortBy=created&sortOrder=asc"
            "PRICE-DESC" -> URL += "&sortBy=price&sortOrder=desc"
            "PRICE-ASC" -> URL += "&sortBy=price&sortOrder=asc"
            "BEST_SELLING-DESC" -> URL += "&sortBy=best-selling&sortOrder=desc"
            "TITLE-DESC" -> URL += "&sortBy=title&sortOrder=desc"
            "TITLE-ASC" -> URL += "&sortBy=title&sortOrder=asc"
            "MANUAL-ASC" -> URL += "&sortBy=manual&sortOrder=asc"
            else -> URL += "&sortBy=created&sortOrder=desc"
        }

        return URL
    }

    /**
     * A null list gives "". Filters with no selected values add nothing. Example: filter id
     * "color" with values red and blue yields "&restrictBy[color]=red|blue", and a second filter
     * appends its own segment after it.
     */
    fun buildFilterQuery(filterModelList: ArrayList<FilterModel>?): String {
        var URL = ""
        filterModelList?.let {
            it.forEachIndexed { i, filterModel ->
                val selectedFilter: ArrayList<FilterValueModel> = filterModel.selectedValues
                if (selectedFilter.size > 0) {
                    URL += "&restrictBy[" + filterModel.id + "]="
                }
                selectedFilter.forEachIndexed { j, fieldModel ->
                    URL += fieldModel.value
                    if (j != selectedFilter.size - 1) {
                        URL += "|"
                    }
                }
            }
        }

        return URL
    }
}
