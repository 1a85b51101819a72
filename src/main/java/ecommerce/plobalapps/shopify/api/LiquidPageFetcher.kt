/*
 * Wraps the callback-based PagesFetcher in an Observable that emits one Bundle and completes, or
 * passes on the fetcher's error. The template view name is read once per subscription from the
 * stored info settings, before the fetch starts, and is applied to every page url in the response.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.os.Bundle
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.data.callback.ApiCallbacks
import ecommerce.plobalapps.shopify.data.config.ApiConfigProvider
import ecommerce.plobalapps.shopify.data.fetch.PagesFetcher
import io.reactivex.Observable
import org.json.JSONArray
import org.json.JSONObject

/**
 * The info pages as the shop's liquid theme shows them (info settings "type": "liquid-shopify"):
 * each page's online-store address, with "?view=<view>" when the info settings name a template.
 */
class LiquidPageFetcher(private val context: Context) {

    /** Emits the reply of code 11: REQUEST_STATUS, "TAG" the pages [{"title", "handle", "url"}]. */
    fun fetchPages(): Observable<Bundle> = Observable.create { emitter ->
        val settings = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            .getString(context.getString(R.string.tag_info) + "settings", "")
        // A missing or empty setting is parsed as "{}", so view is "" and urls stay bare. A stored
        // value that is not a JSON object throws inside create, and the subscriber receives it as
        // an error.
        val view = JSONObject(if (settings.isNullOrEmpty()) "{}" else settings).optString("view")
        PagesFetcher(ApiConfigProvider.getInstance(), context, SDKUtility.graphClient())
            .fetch(object : ApiCallbacks.ResponseCallback<JSONArray> {
                override fun onResponse(response: JSONArray) {
                    val pages = JSONArray()
                    for (i in 0 until response.length()) {
                        val page = response.getJSONObject(i)
                        // With view "alt", a url ending in "/pages/about" becomes
                        // "/pages/about?view=alt".
                        val url = page.getString("url") + if (view.isEmpty()) "" else "?view=$view"
                        pages.put(JSONObject().put("title", page.getString("title"))
                            .put("handle", page.getString("handle")).put("url", url))
                    }
                    val bundle = Bundle()
                    bundle.putString(context.getString(R.string.bundle_page_container), "pages")
                    bundle.putBoolean("REQUEST_STATUS", true)
                    bundle.putString("TAG", pages.toString())
                    emitter.onNext(bundle)
                    emitter.onComplete()
                }

                override fun onError(error: Throwable) {
                    emitter.onError(error)
                }
            })
    }
}
