/*
 * Checks whether a discount code exists in the shop. It queries the Shopify Admin GraphQL API for
 * price rules matching the code, then scans the returned discount codes for an exact match.
 * queryPriceRules builds the request when called but sends it only when the returned Observable is
 * subscribed, and the call blocks the subscribing thread. parseResponse turns the body into a
 * DiscountCodeResult or null. A match is emitted once; a non-2xx reply, no match, or any exception
 * is reported through onError.
 */
package ecommerce.plobalapps.shopify.discount

import android.content.Context
import android.text.TextUtils
import ecommerce.plobalapps.shopify.data.model.DiscountCodeResult
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import java.util.concurrent.TimeUnit

class DiscountCodeValidator(private var context: Context, private val discountCode: String) {
    private val utility: Utility = Utility.getInstance(context)

    /**
     * The call is made inside the create block, so each subscription sends the same prebuilt
     * request again. The store domain comes from AppConfig.shopDetails and the token from Utility,
     * and both are read now, not at subscribe time.
     */
    fun queryPriceRules(): Observable<DiscountCodeResult> {
        val url =
            "https://" + AppConfig.shopDetails.getMyshopify_domain() + "/admin/api/2022-04/graphql.json"
        val requestBody = JSONObject()
        val mediaType: MediaType? = MediaType.parse("application/json; charset=utf-8")
        try {
            // the discount code is sent as a GraphQL variable, not inside the query text
            val query =
                "query(\$code: String) { shop { name priceRules(first: 10, query: \$code) { edges { node { discountCodes(first: 10) { edges { node { code id } cursor } } } cursor } } } }"
            requestBody.put("query", query)
            requestBody.put("variables", JSONObject().put("code", discountCode))
            // JSONObject.put with a null value removes the key, so the body has no operationName
            // field.
            requestBody.put("operationName", null)
        } catch (e: Exception) {
        }

        // Each call builds a new client with two-minute connect, write and read timeouts.
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build()

        val requestBuilder: Request.Builder = Request.Builder()
        // The shop token is sent in the access-token header, and the body is the JSON text holding
        // the query and its variables.
        requestBuilder.addHeader("X-Shopify-Access-Token", utility.getApp_token())
            .addHeader("Content-Type", "application/json")

        val requestBody1: RequestBody? = RequestBody.create(mediaType, requestBody.toString())
        requestBuilder.url(url).method("POST", requestBody1)

        return Observable.create(ObservableOnSubscribe<DiscountCodeResult>
        { subscriber ->
            try {
                // execute blocks, so subscribers pick the thread with subscribeOn. Without that
                // the call runs on the subscribing thread, and on Android's main thread it throws
                // NetworkOnMainThreadException.
                val response = client.newCall(requestBuilder.build()).execute()
                if (response.isSuccessful) {
                    val dataResponse = response.body().string()
                    val discountCodeResult = parseResponse(dataResponse)
                    if (discountCodeResult != null) {
                        subscriber.onNext(discountCodeResult)
                    } else {
                        // A successful reply with no matching code is reported as an error with an
                        // empty message, the same as an HTTP failure below.
                        subscriber.onError(Throwable(""))
                    }
                } else {
                    // Closes the unread body before signalling the failure.
                    response.close()
                    subscriber.onError(Throwable(""))
                }

            } catch (exception: Exception) {
                exception.printStackTrace()
                subscriber.onError(exception)
            }
        })
    }

    /**
     * Walks data.shop.priceRules.edges and each node's discountCodes.edges, skipping any level
     * that is missing or null. It returns the first code equal to the one being checked. The
     * comparison is exact and case-sensitive, so if "SAVE10" is queried, a returned "save10" is
     * not a match. Returns null for an empty body, malformed JSON or no match. A match yields a
     * result built from the fixed "0", true and the matched code.
     */
    fun parseResponse(dataResponse: String): DiscountCodeResult? {
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                val jsonObject = JSONObject(dataResponse)
                if (!jsonObject.isNull("data")) {
                    val data = jsonObject.getJSONObject("data")
                    if (!data.isNull("shop")) {
                        val shop = data.getJSONObject("shop")
                        if (!shop.isNull("priceRules")) {
                            val priceRules = shop.getJSONObject("priceRules")
                            if (!priceRules.isNull("edges")) {
                                val edges: JSONArray = priceRules.getJSONArray("edges")
                                if (edges.length() > 0) {
                                    for (i in 0..edges.length() - 1) {
                                        val edgeObject = edges.getJSONObject(i)
                                        if (!edgeObject.isNull("node")) {
                                            val node = edgeObject.getJSONObject("node")
                                            if (!node.isNull("discountCodes")) {
                                                val discountCodes =
                                                    node.getJSONObject("discountCodes")
                                                if (!discountCodes.isNull("edges")) {
                                                    val discountsEdges =
                                                        discountCodes.getJSONArray("edges")
                                                    if (discountsEdges != null) {
                                                        if (discountsEdges.length() > 0) {
                                                            for (j in 0..discountsEdges.length() - 1) {
                                                                val edgeObject =
                                                                    discountsEdges.getJSONObject(j)
                                                                if (!edgeObject.isNull("node")) {
                                                                    val node =
                                                                        edgeObject.getJSONObject("node")
                                                                    if (!node.isNull("code")) {
                                                                        val discountCode =
                                                                            node.getString("code")
                                                                        if (discountCode == this.discountCode) {
                                                                            return DiscountCodeResult(
                                                                                "0", true, discountCode
                                                                            )
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (executionException: java.lang.Exception) {
            executionException.printStackTrace()
        }
        return null
    }

    companion object {
        private val TAG = DiscountCodeValidator::class.java.simpleName
    }
}
