package ecommerce.plobalapps.shopify.api.graph

import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.graphql.RxGraphCallUtil
import io.reactivex.Observable
import io.reactivex.Single
import org.json.JSONArray
import org.json.JSONObject

/** The shop's policies (privacy, refund, shipping, terms of service) from the Storefront API. */
class PoliciesFetcher(private val graphClient: GraphClient) {

    /** The policies call; it is sent when parse()'s stream is subscribed to. */
    fun fetch(): Policies {
        val query = Storefront.query(listOf()) { root ->
            root.shop { shop ->
                shop.privacyPolicy { policy(it) }.refundPolicy { policy(it) }
                    .shippingPolicy { policy(it) }.termsOfService { policy(it) }
            }
        }
        return Policies(RxGraphCallUtil.rxGraphQueryCall(graphClient.queryGraph(query)))
    }

    private fun policy(query: Storefront.ShopPolicyQuery) {
        query.title().handle().body().url()
    }

    class Policies(private val answer: Single<Storefront.QueryRoot>) {
        /** The policies the shop has, in that order, each {"title", "handle", "body", "url"}. */
        fun parse(): Observable<JSONArray> = answer.map { root ->
            val shop = root.shop
            val policies = JSONArray()
            for (policy in listOf(shop.privacyPolicy, shop.refundPolicy, shop.shippingPolicy, shop.termsOfService)) {
                if (policy != null) {
                    policies.put(JSONObject().put("title", policy.title).put("handle", policy.handle)
                        .put("body", policy.body).put("url", policy.url))
                }
            }
            policies
        }.toObservable()
    }
}
