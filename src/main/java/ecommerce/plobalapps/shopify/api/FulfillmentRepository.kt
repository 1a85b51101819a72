/*
 * Posts an order ID to a remote fulfillment service and turns its JSON reply into Fulfillment
 * objects, each holding tracking details and a list of CartLineItem entries. fetchFulfillments
 * builds the POST request when it is called, but sends it only when the returned Observable is
 * subscribed, and then hands the body to parseFulfillments. A null parse result, a non-2xx status
 * or any thrown exception all end the stream in onError. Otherwise at most one list is emitted,
 * followed by onComplete. The store domain from AppConfig goes both into the query string and into
 * a request header.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.text.TextUtils
import ecommerce.plobalapps.shopify.model.cart.CartLineItem
import ecommerce.plobalapps.shopify.model.order.Fulfillment
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/**
 * Repository class for fetching order fulfillments from the fulfillment script service.
 *
 * @param context The application context.
 */
class FulfillmentRepository(private val context: Context?) {

    private val utility: Utility = Utility.getInstance(context)

    /**
     * Fetches fulfillments for a specific order from the fulfillment script service.
     *
     * @param orderID The ID of the order for which fulfillments are requested.
     * @param json_data The JSON data containing additional parameters for the API request.
     * @return A reactive source emitting an ArrayList of Fulfillment objects.
     */
    fun fetchFulfillments(orderID: String, json_data: JSONObject): Observable<ArrayList<Fulfillment>> {

        // The request is built here, once, but the network call in the create block runs on each
        // subscription, so subscribing twice sends two POSTs with the same body.
        val url = "https://api.vendor.example/fulfillment-service/read-fulfillment?store=" + AppConfig.storeInfo.myshopify_domain

        val requestBody = JSONObject()
        // order_id is written into the caller's own json_data object, replacing any order_id
        // already there. That object is then nested under the json_data key of the outer body,
        // e.g. {"json_data":{...,"order_id":"123"}}.
        json_data.put("order_id", orderID)
        requestBody.put("json_data", json_data)

        val JSON = MediaType.parse("application/json; charset=utf-8")
        val builder = Request.Builder().addHeader("x-plobal-shop-url", AppConfig.storeInfo.myshopify_domain)
        val body = RequestBody.create(JSON, requestBody.toString())
        builder.url(url).method("POST", body)
        // A new client is built per call with two-minute connect, write and read limits; a timeout
        // is thrown as an exception and reaches the catch below.
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build()

        // execute() blocks the subscribing thread, so this Observable has to be subscribed on a
        // background scheduler; on the Android main thread the call throws
        // NetworkOnMainThreadException, which arrives through onError.
        return Observable.create(ObservableOnSubscribe<ArrayList<Fulfillment>> f@{ subscriber ->
            try {
                var isSuccess = false
                val response = client.newCall(builder.build()).execute()
                // A non-2xx status leaves isSuccess false, so it is reported as an error rather
                // than as an empty list.
                if (response.isSuccessful) {
                    val dataResponse = response.body().string()
                    val parsedData = parseFulfillments(dataResponse)
                    // If the subscriber has already disposed, emitting is skipped, but the result
                    // still counts as a success, so no error follows.
                    isSuccess = if (parsedData != null) {
                        if (!subscriber.isDisposed) {
                            subscriber.onNext(parsedData)
                            subscriber.onComplete()
                        }
                        true
                    } else {
                        false
                    }
                }
                // The response is closed before any error is signalled.
                response.close()
                if (!isSuccess && !subscriber.isDisposed) {
                    // The same empty-message Throwable covers both a failed status and a null
                    // parse result, so the message does not tell them apart.
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (!subscriber.isDisposed) {
                    subscriber.onError(e)
                }
            }
        })
    }

    /**
     * Parses the fulfillments data received from the fulfillment script service.
     *
     * @param dataResponse The JSON response containing fulfillments.
     * @return An ArrayList of Fulfillment objects or null if parsing fails.
     */
    fun parseFulfillments(dataResponse: String?): ArrayList<Fulfillment>? {
        // Returns null for a null or empty body, a body without a fulfillments key, or any JSON
        // error such as a wrong value type. A fulfillments array that is present but empty yields
        // an empty list instead.
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                val baseInfoJSONObject = JSONObject(dataResponse)
                if (baseInfoJSONObject.has("fulfillments")) {
                    val orderFulfillmentList: ArrayList<Fulfillment> = ArrayList()
                    val fulfillmentJSONArray = baseInfoJSONObject.getJSONArray("fulfillments")
                    val fulfillmentJSONArraySize = fulfillmentJSONArray.length()
                    if (fulfillmentJSONArraySize > 0) {
                        // The loop counts from 1 and each read uses index - 1, so it visits
                        // positions 0 through size - 1.
                        for (index in 1..fulfillmentJSONArraySize) {
                            val fulfillmentJSONObject = fulfillmentJSONArray.getJSONObject((index - 1))
                            var status = ""
                            if (fulfillmentJSONObject.has("status")) {
                                status = fulfillmentJSONObject.getString("status")
                            }
                            // Entries with no status key, or with status exactly "success", are
                            // kept; any other status drops the whole entry together with its line
                            // items.
                            if (!fulfillmentJSONObject.has("status") || status.equals("success")) {
                                // Missing tracking fields become empty strings rather than null.
                                var trackingCode = ""
                                if (fulfillmentJSONObject.has("tracking_number")) {
                                    trackingCode = fulfillmentJSONObject.getString("tracking_number")
                                }
                                var trackingURL = ""
                                if (fulfillmentJSONObject.has("tracking_url")) {
                                    trackingURL = fulfillmentJSONObject.getString("tracking_url")
                                }
                                var trackingCompany = ""
                                if (fulfillmentJSONObject.has("tracking_company")) {
                                    trackingCompany = fulfillmentJSONObject.getString("tracking_company")
                                }

                                val lineItemArrayList: ArrayList<CartLineItem>  = ArrayList()
                                if (fulfillmentJSONObject.has("line_items")) {
                                    val lineItemArray = fulfillmentJSONObject.getJSONArray("line_items")
                                    val lineItemArraySize = lineItemArray.length()
                                    if (lineItemArraySize > 0) {
                                        for (lineIndex in 1..lineItemArraySize) {
                                            val lineItemJSONObject = lineItemArray.getJSONObject((lineIndex - 1))
                                            var variantID = ""
                                            if (lineItemJSONObject.has("variant_id")) {
                                                variantID = lineItemJSONObject.getString("variant_id")
                                            }
                                            var title = ""
                                            if (lineItemJSONObject.has("title")) {
                                                title = lineItemJSONObject.getString("title")
                                            }
                                            var productID = ""
                                            if (lineItemJSONObject.has("product_id")) {
                                                productID = lineItemJSONObject.getString("product_id")
                                            }
                                            var variantTitle = ""
                                            if (lineItemJSONObject.has("variant_title")) {
                                                variantTitle = lineItemJSONObject.getString("variant_title")
                                            }
                                            // When the keys are absent, quantity defaults to 1 and
                                            // fulfillable quantity to 0, so with both missing the
                                            // divisor below is 1.
                                            var quantity = 1
                                            if (lineItemJSONObject.has("quantity")) {
                                                quantity = lineItemJSONObject.getInt("quantity")
                                            }
                                            var fulfillableQuantity = 0
                                            if (lineItemJSONObject.has("fulfillable_quantity")) {
                                                fulfillableQuantity = lineItemJSONObject.getInt("fulfillable_quantity")
                                            }
                                            var discount = 0.0
                                            if (lineItemJSONObject.has("total_discount")) {
                                                discount = lineItemJSONObject.getDouble("total_discount")
                                            }
                                            // total_discount is spread over quantity plus
                                            // fulfillable_quantity to give a per-unit discount;
                                            // for example, a discount of 10 with quantity 2 and
                                            // fulfillable_quantity 3 gives 2 per unit.
                                            discount /= (quantity + fulfillableQuantity)
                                            var price = 0.0
                                            if (lineItemJSONObject.has("price")) {
                                                price = lineItemJSONObject.getDouble("price")
                                                // The line price is unit price times quantity minus
                                                // per-unit discount times quantity; continuing the
                                                // example, a price of 15 gives 15*2 - 2*2 = 26.
                                                // Without a price key the price stays 0 and the
                                                // discount has no effect.
                                                price = (price * quantity) - (discount * quantity)
                                            }
                                            // The BigDecimal is built from the double, so it keeps
                                            // the double's full binary expansion rather than a
                                            // rounded decimal; the two trailing nulls leave the
                                            // remaining fields unset.
                                            val lineItem = CartLineItem(variantID, productID, title, variantTitle, quantity, null, BigDecimal(price), null, null)
                                            lineItemArrayList.add(lineItem)
                                        }
                                    }
                                }
                                // Every kept fulfillment is added, even one with no line_items,
                                // which then holds an empty list.
                                val orderFulfillment = Fulfillment(trackingCompany, trackingCode, trackingURL, lineItemArrayList)
                                orderFulfillmentList.add(orderFulfillment)
                            }
                        }
                    }

                    return orderFulfillmentList
                }
            }
        } catch (e: Exception) {
            // Parsing errors are only printed, and the method then falls through to return null.
            e.printStackTrace()
        }
        return null
    }
}
