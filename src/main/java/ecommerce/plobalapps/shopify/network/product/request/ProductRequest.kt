/*
 * Call withProducts before toObservable. The request holds that list and updates its ProductModels
 * in place, so the emitted list is the same object that was passed in. A single products query
 * looks up the wanted ids joined with OR, and each answer is matched back to its model by the
 * trailing number of its gid.
 */
package ecommerce.plobalapps.shopify.network.product.request

import android.content.Context
import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.AppConstants
import ecommerce.plobalapps.shopify.graphql.RxGraphCallUtil
import ecommerce.plobalapps.shopify.storefront.product.query.ProductFetcher
import io.reactivex.Observable
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.Variant
import java.util.ArrayList

/**
 * Fetches what the shop's Storefront API knows of products that came from an integration: their
 * metafields and their variants' prices and stock, and emits the same products with both filled
 * in. With isRequiredFetchAll false only the products without variants are looked up. Metafields
 * are fetched unless the PDP's metafields setting is off and isConfigDisabled is false.
 */
class ProductRequest(private val graphClient: GraphClient, private val context: Context, private val sourceScreen: String,
                     private val isRequiredFetchAll: Boolean, private val isConfigDisabled: Boolean) {

    /**
     * Stays empty until withProducts is called; in that case toObservable emits the empty list
     * without any query.
     */
    private var products: ArrayList<ProductModel> = ArrayList()

    /**
     * This constructor takes isConfigDisabled before isRequiredFetchAll, the reverse of the
     * primary constructor, and passes an empty sourceScreen.
     */
    constructor(graphClient: GraphClient, context: Context, isConfigDisabled: Boolean, isRequiredFetchAll: Boolean) :
            this(graphClient, context, "", isRequiredFetchAll, isConfigDisabled)

    fun withProducts(products: ArrayList<ProductModel>): ProductRequest {
        this.products = products
        return this
    }

    fun toObservable(): Observable<ArrayList<ProductModel>> {
        // Example: with isRequiredFetchAll false, product A with two variants and product B with a
        // null variantList, only B is queried.
        val wanted = products.filter { isRequiredFetchAll || it.variantList.isNullOrEmpty() }
        if (wanted.isEmpty()) {
            return Observable.just(products)
        }
        // The key is the tag string followed by "metafields", and an unset key counts as on. When
        // isConfigDisabled is true the preferences are not read at all.
        val withMetafields = isConfigDisabled || context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
                .getBoolean(context.getString(AppConstants.StringResources.tag_analytics_pdp) + "metafields", true)
        // first(wanted.size) asks for as many products as there are ids, with a search such as
        // "id:1001 OR id:1003".
        val query = Storefront.query(emptyList()) { root ->
            root.products({ args -> args.first(wanted.size).query(wanted.joinToString(" OR ") { "id:" + it.product_id }) }) { connection ->
                connection.edges { edge ->
                    edge.node { product ->
                        product.id().variants(VARIANTS) { variants ->
                            variants.nodes { it.id().title().price().compareAtPrice().quantityAvailable() }
                        }
                        if (withMetafields) {
                            product.metafields(METAFIELDS) { metafields -> metafields.nodes { it.namespace().key().value() } }
                        }
                    }
                }
            }
        }
        return RxGraphCallUtil.rxGraphQueryCall(graphClient.queryGraph(query)).map { root ->
            for (edge in root.products.edges) {
                // Answers that match no model are skipped. If two models share an id, only the
                // first is filled.
                val product = products.firstOrNull { it.product_id == ProductFetcher.number(edge.node.id) } ?: continue
                if (withMetafields) {
                    // Null names keep every fetched metafield.
                    product.metafields = ProductFetcher.metafields(edge.node, null)
                }
                val variants = product.variantList ?: ArrayList()
                for (node in edge.node.variants.nodes) {
                    // A node with gid ".../ProductVariant/42" updates the variant whose
                    // variants_Id is "42". Otherwise a new variant with only an id and title is
                    // appended.
                    val variant = variants.firstOrNull { it.variants_Id == ProductFetcher.number(node.id) }
                            ?: Variant().also {
                                it.variants_Id = ProductFetcher.number(node.id)
                                it.title = node.title
                                variants.add(it)
                            }
                    ProductFetcher.setPrices(variant, node)
                }
                // Needed for products whose variantList was null, so they receive the new list.
                product.variantList = variants
            }
            // Emits the whole input list, including the products that were not queried.
            products
        }.toObservable()
    }

    companion object {
        /**
         * Only the first 100 variants and the first 50 metafields of each product are fetched.
         */
        private const val VARIANTS = 100
        private const val METAFIELDS = 50
    }
}
