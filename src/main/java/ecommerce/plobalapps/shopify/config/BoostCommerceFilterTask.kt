/*
 * Supplies Boost Commerce's query parameters, which IntegrationSearchTask.search appends to the
 * integration's url. The class holds no state, so one shared instance serves every caller.
 */
package ecommerce.plobalapps.shopify.config

import android.text.TextUtils
import plobalapps.android.baselib.model.CategoryModel

/** Boost Commerce's filter API: the category's id as the collection scope, its page, and sort=<field>-<direction>. */
class BoostCommerceFilterTask private constructor() : IntegrationSearchTask() {

    override fun parameters(category: CategoryModel?, page: String, sortField: String, sortDirection: String): String {
        // Category id "42", page "2", field "price" and direction "asc" give
        // "&collection_scope=42&page=2&sort=price-asc". An empty field drops the sort, and a null
        // category drops the scope.
        return (if (category == null) "" else "&collection_scope=" + encode(category.category_id)) + "&page=" + encode(page) +
                (if (TextUtils.isEmpty(sortField)) "" else "&sort=" + encode(sortField + "-" + sortDirection))
    }

    companion object {
        private val instance = BoostCommerceFilterTask()

        @JvmStatic
        fun getInstance() = instance
    }
}
