/*
 * Wraps product_json under a "json_data" key, for example {"json_data":{...}}, and POSTs it with
 * the shop-domain header. The reply must be a JSON object. The request is assembled once in send,
 * and each subscription builds and runs it synchronously on the subscribing thread. A 2xx JSON
 * reply is emitted once. Other statuses and parse failures end in onError.
 */
package ecommerce.plobalapps.shopify.api.shop

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig

/**
 * Class to post product data, wrapped in json_data, to the given url.
 * url - Url in which the POST request is to be done.
 * product_json - Product data as a JSONObject
 *
 */
class ProductRequest(private val url: String, private val product_json: JSONObject) {

    fun send(): Observable<JSONObject> {

        val JSON = MediaType.parse("application/json; charset=utf-8")
        var jsonObject =  JSONObject()
        try {
            // If put throws, the exception is swallowed and the request goes out with an empty {}
            // body.
            jsonObject.put("json_data",product_json)
        } catch (ex: Exception) {
            ex.message
        }
        var builder = Request.Builder()
        builder.addHeader("x-plobal-shop-url", AppConfig.appData.getMyshopify_domain())
        val body = RequestBody.create(JSON, jsonObject.toString())
        builder.url(url).method("POST", body)

        val client = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES).
            writeTimeout(2, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES).build()

        val observable = Observable.create<JSONObject> { e: ObservableEmitter<JSONObject> ->
            try {

                // A new Request is built from the shared builder on each subscription, so
                // resubscribing repeats the POST.
                val response = client.newCall(builder.build()).execute()
                var isSuccessful = false

                if (response.isSuccessful) {
                    val responseString = response.body()!!.string()
                    // A reply that is not a JSON object throws JSONException here, and the catch
                    // passes it to onError.
                    val t = JSONObject(responseString)
                    // processResponse returns its input, so the parsed object t is what gets
                    // emitted.
                    val s = processResponse(t)
                    if (s != null) {
                        e.onNext(t)
                        isSuccessful = true
                    }
                }

                response.close()
                if (!isSuccessful) {
                    e.onError(Throwable(""))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                e.onError(ex)
            }
        }

        return observable
    }

    fun processResponse(response: JSONObject): JSONObject {
        return response
    }

}
