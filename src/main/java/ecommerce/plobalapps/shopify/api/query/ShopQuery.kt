/*
 * Sends one Storefront shop query through the given GraphClient and maps the answer into a
 * ShopModel, which the returned Single emits once.
 */
package ecommerce.plobalapps.shopify.api.query

import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.data.model.ShopModel
import ecommerce.plobalapps.shopify.graphql.RxGraphCallUtil
import io.reactivex.Single

/** Asks the Storefront API for the shop's name, description, money format, currency and domain. */
class ShopQuery(private val graphClient: GraphClient) {

    fun query(): Single<ShopModel> {
        // listOf() passes no query-level arguments, so only the fields picked in the shop block
        // below come back in root.shop.
        val query = Storefront.query(listOf()) { root ->
            root.shop { shop ->
                shop.name().description().moneyFormat()
                    .paymentSettings { it.currencyCode().countryCode() }
                    .primaryDomain { it.host().url() }
            }
        }
        return RxGraphCallUtil.rxGraphQueryCall(graphClient.queryGraph(query)).map { root ->
            val shop = root.shop
            ShopModel().apply {
                name = shop.name
                description = shop.description
                moneyFormat = shop.moneyFormat
                // Payment settings and the primary domain can come back absent; the ?. chains then
                // leave those ShopModel fields null instead of throwing, and the currency and
                // country enums are kept by their constant names, such as USD.
                currencyCode = shop.paymentSettings?.currencyCode?.name
                countryCode = shop.paymentSettings?.countryCode?.name
                domain = shop.primaryDomain?.host
                url = shop.primaryDomain?.url
            }
        }
    }
}
