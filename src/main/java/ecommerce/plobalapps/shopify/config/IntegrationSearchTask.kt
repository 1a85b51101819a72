package ecommerce.plobalapps.shopify.config

import android.content.Context
import android.text.TextUtils
import ecommerce.plobalapps.shopify.api.PlainGetRequest
import ecommerce.plobalapps.shopify.storefront.product.query.ProductFetcher
import io.reactivex.Observable
import org.json.JSONObject
import plobalapps.android.baselib.model.CategoryModel
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.FilterValueModel
import plobalapps.android.baselib.model.ImageInfo
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.Variant
import java.net.URLEncoder
import java.util.ArrayList

/**
 * A search vendor's API (the integration's url plus the vendor's parameters) for a category's page
 * of products and its facets. Its answer: {"total", "page", "products": [{"id", "handle", "title",
 * "product_type", "vendor", "tags", "price", "compare_at_price", "image", "variants": [{"id",
 * "title", "price", "compare_at_price"}]}], "facets": [{"attribute", "title", "buckets":
 * [{"value", "count"}]}]}.
 */
abstract class IntegrationSearchTask {

    /**
     * The page's products (object1), its total and page number (object2, JSON) and, asked for
     * withFilters, the facets as filters (object5).
     */
    fun search(context: Context, integration: IntegrationsModel, category: CategoryModel?, page: String, sortField: String,
               sortDirection: String, withFilters: Boolean, sourceScreen: String): Observable<ConfigModel> {
        return fetch(integration.url + parameters(category, page, sortField, sortDirection)).map { answer ->
            val result = ConfigModel()
            result.object1 = products(answer)
            result.object2 = JSONObject().put("total", answer.optInt("total")).put("page", answer.optInt("page"))
            if (withFilters) {
                result.object5 = filters(answer)
            }
            result
        }
    }

    /** The vendor's parameters for the category (none: the whole shop), page and sort order. */
    protected abstract fun parameters(category: CategoryModel?, page: String, sortField: String, sortDirection: String): String

    companion object {
        @JvmStatic
        fun encode(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")

        @JvmStatic
        fun fetch(url: String): Observable<JSONObject> = PlainGetRequest().fetch(url).map { JSONObject(it) }

        /** The answer's products, as list data (their details are fetched on the product screen). */
        @JvmStatic
        fun products(answer: JSONObject): ArrayList<ProductModel> {
            val products = ArrayList<ProductModel>()
            val records = answer.getJSONArray("products")
            for (i in 0 until records.length()) {
                val record = records.getJSONObject(i)
                val product = ProductModel()
                product.product_id = record.getString("id")
                product.title = record.optString("title")
                product.productHandle = record.optString("handle")
                product.product_type = record.optString("product_type")
                val tags = record.optJSONArray("tags")
                product.tags = if (tags == null) "" else TextUtils.join(", ", (0 until tags.length()).map { tags.getString(it) })
                if (!record.isNull("image")) {
                    product.imageInfo = ImageInfo().also { it.src = record.getString("image") }
                }
                val variants = ArrayList<Variant>()
                val entries = record.getJSONArray("variants")
                for (j in 0 until entries.length()) {
                    val entry = entries.getJSONObject(j)
                    variants.add(Variant().also {
                        it.variants_Id = entry.getString("id")
                        it.title = entry.optString("title")
                        ProductFetcher.setPrices(it, entry.getString("price"),
                                if (entry.isNull("compare_at_price")) null else entry.getString("compare_at_price"), null)
                    })
                }
                product.variantList = variants
                product.setIsAllDetailsAvailable(false)
                products.add(product)
            }
            return products
        }

        /** The answer's facets as filters: the facet's attribute is the filter's id, each bucket a value. */
        @JvmStatic
        fun filters(answer: JSONObject): ArrayList<FilterModel> {
            val filters = ArrayList<FilterModel>()
            val facets = answer.getJSONArray("facets")
            for (i in 0 until facets.length()) {
                val facet = facets.getJSONObject(i)
                val buckets = facet.getJSONArray("buckets")
                filters.add(FilterModel().also { filter ->
                    filter.id = facet.getString("attribute")
                    filter.label = facet.optString("title")
                    filter.values = ArrayList((0 until buckets.length()).map { j ->
                        FilterValueModel().also {
                            it.id = filter.id
                            it.value = buckets.getJSONObject(j).getString("value")
                        }
                    })
                    filter.selectedValues = ArrayList()
                })
            }
            return filters
        }
    }
}
