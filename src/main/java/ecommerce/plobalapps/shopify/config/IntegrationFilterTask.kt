package ecommerce.plobalapps.shopify.config

import android.content.Context
import android.text.TextUtils
import ecommerce.plobalapps.shopify.config.query.QueryBuilder
import io.reactivex.Observable
import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.IntegrationsModel
import java.util.ArrayList

/**
 * Searchanise's facets for a search: the keywords, the category's handle (none: the whole shop), a
 * sort order ("PRICE-ASC", ...) and the chosen filters as QueryBuilder writes them.
 */
class IntegrationFilterTask(private val context: Context, private val integration: IntegrationsModel, private val sourceScreen: String,
                            private val sortOrder: String, private val filterQuery: String, private val categoryHandle: String) {

    fun getFilters(keywords: String?): Observable<ArrayList<FilterModel>> {
        val url = integration.url + "&q=" + IntegrationSearchTask.encode(keywords) +
                (if (TextUtils.isEmpty(categoryHandle)) "" else "&restrictBy[collection]=" + IntegrationSearchTask.encode(categoryHandle)) +
                (if (TextUtils.isEmpty(sortOrder)) "" else QueryBuilder.buildSortQuery(sortOrder)) + filterQuery
        return IntegrationSearchTask.fetch(url).map { IntegrationSearchTask.filters(it) }
    }
}
