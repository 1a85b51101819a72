/*
 * Reads the filters the Storefront API offers for a collection's products and turns them into the
 * library's FilterModel list. fetchFilters builds and runs the query, then maps each returned
 * filter through toFilterModel. A price range's value becomes "min,max" text, and every other
 * filter value keeps its label.
 */
package ecommerce.plobalapps.shopify.currency

import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.data.loader.CategoryProductsLoader
import ecommerce.plobalapps.shopify.graphql.RxGraphCallUtil
import ecommerce.plobalapps.shopify.graphql.repository.StorefrontException
import io.reactivex.Single
import org.json.JSONObject
import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.FilterValueModel
import java.util.ArrayList

/** The product filters the shop's Storefront API offers for a collection. */
class FilterRemoteSource(private val graphClient: GraphClient) {

    /** The collection's filters, each value with its ProductFilter input as JSON text; an unknown collection is an error. */
    fun fetchFilters(categoryId: String): Single<List<FilterModel>> {
        // The filters belong to the products connection, so first(1) keeps the product part of the
        // answer minimal while the connection still carries the collection's filters.
        val query = Storefront.query(emptyList()) { root ->
            root.collection({ it.id(CategoryProductsLoader.collectionId(categoryId)) }) { collection ->
                collection.products({ it.first(1) }) { products ->
                    products.filters { filter ->
                        filter.id().label().type().values { it.id().label().count().input() }
                    }
                }
            }
        }
        // An id the shop does not know yields a null collection, which the map turns into a
        // StorefrontException on the Single's error path.
        return RxGraphCallUtil.rxGraphQueryCall(graphClient.queryGraph(query)).map { root ->
            val collection = root.collection ?: throw StorefrontException("No collection $categoryId")
            collection.products.filters.map { toFilterModel(it) }
        }
    }

    companion object {
        @JvmStatic
        fun toFilterModel(filter: Storefront.Filter): FilterModel {
            val model = FilterModel()
            model.id = filter.id
            model.label = filter.label
            model.values = ArrayList(filter.values.map { value ->
                FilterValueModel().also {
                    it.id = value.id
                    // A price range's value is its "min,max", as FilterLoader.buildFilters reads it.
                    it.value = if (filter.type == Storefront.FilterType.PRICE_RANGE) {
                        // An input of {"price":{"min":10,"max":50}} gives "10,50". A missing bound
                        // comes out empty, so a missing max gives "10,".
                        JSONObject(value.input).getJSONObject("price").let { price -> price.optString("min") + "," + price.optString("max") }
                    } else {
                        value.label
                    }
                    // Keeps the value's whole ProductFilter input as JSON text, whatever the
                    // filter's type.
                    it.input_type = value.input
                }
            })
            // Nothing is selected yet when a filter is built.
            model.selectedValues = ArrayList()
            return model
        }
    }
}
