/*
 * Supplies SearchSpring's query parameters, which IntegrationSearchTask.search appends to the
 * integration's url. The class is stateless and exposed as a single shared instance.
 */
package ecommerce.plobalapps.shopify.config

import android.text.TextUtils
import plobalapps.android.baselib.model.CategoryModel

/** SearchSpring's search: the category's handle as the background filter, its page, and sort.<field>=<direction>. */
class SearchSpringFilterTask private constructor() : IntegrationSearchTask() {

    override fun parameters(category: CategoryModel?, page: String, sortField: String, sortDirection: String): String {
        // Handle "shirts", page "1", field "price" and direction "desc" give
        // "&bgfilter.collection_handle=shirts&page=1&sort.price=desc". Field and direction are
        // encoded separately, not joined as in Boost's form.
        return (if (category == null) "" else "&bgfilter.collection_handle=" + encode(category.handle)) + "&page=" + encode(page) +
                (if (TextUtils.isEmpty(sortField)) "" else "&sort." + encode(sortField) + "=" + encode(sortDirection))
    }

    companion object {
        private val instance = SearchSpringFilterTask()

        @JvmStatic
        fun getInstance() = instance
    }
}
