package ecommerce.plobalapps.shopify.data.fetch

import android.content.Context
import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.data.callback.ApiCallbacks
import ecommerce.plobalapps.shopify.data.config.ApiConfigProvider
import ecommerce.plobalapps.shopify.graphql.RxGraphCallUtil
import org.json.JSONArray
import org.json.JSONObject
import plobalapps.android.baselib.utils.CleverTapHelper

/** The shop's pages from the Storefront API, as the info screen lists them. */
class PagesFetcher(config: ApiConfigProvider, private val context: Context,
                   private val graphClient: GraphClient) {

    /**
     * Answers the pages, each {"title", "handle", "body", "url"} (url: the page on the online
     * store), less those the app config hides (CleverTapHelper.isExcludedHandle), on the HTTP
     * client's thread.
     */
    fun fetch(callback: ApiCallbacks.ResponseCallback<JSONArray>) {
        val query = Storefront.query(listOf()) { root ->
            root.pages({ it.first(250) }) { pages ->
                pages.edges { edge -> edge.node { it.title().handle().body().onlineStoreUrl() } }
            }
        }
        val helper = CleverTapHelper.getInstance(context)
        RxGraphCallUtil.rxGraphQueryCall(graphClient.queryGraph(query)).map { root ->
            val pages = JSONArray()
            for (edge in root.pages.edges) {
                val page = edge.node
                if (!helper.isExcludedHandle(page.handle)) {
                    pages.put(JSONObject().put("title", page.title).put("handle", page.handle)
                        .put("body", page.body).put("url", page.onlineStoreUrl))
                }
            }
            pages
        }.subscribe({ callback.onResponse(it) }, { callback.onError(it) })
    }
}
