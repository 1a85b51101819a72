/*
 * Posts a JSON object and delivers the reply as a parsed JSONObject through an RxJava Observable.
 * execute() serialises postData, sets the shop domain header and an explicit Content-Type header,
 * and builds a client with two-minute timeouts. The request builder goes to sendRequest, which
 * builds the request and runs the blocking call each time the Observable is subscribed. A 2xx
 * reply that parses as a JSON object gives one onNext and then onComplete; every other outcome
 * ends in onError.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.text.TextUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import java.util.concurrent.TimeUnit

class JsonObjectPostRequest(
    private val context: Context,
    private val postData: JSONObject,
    private val url: String
) {
    fun execute(): Observable<JSONObject> {
        // With no charset in the media type, OkHttp encodes the body string as UTF-8.
        val JSON = MediaType.parse("application/json")

        val requestBuilder: Request.Builder =
            Request
                .Builder()
                .addHeader("x-plobal-shop-url", AppConfig.shopConfig.getMyshopify_domain())
                .addHeader("Content-Type", "application/json")
        // postData is turned into a string now, so edits to it after execute() are not sent.
        val body = RequestBody.create(JSON, postData.toString())
        requestBuilder.url(url).method("POST", body)

        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build()
        return Observable.create<JSONObject> { subscriber -> sendRequest(client, requestBuilder, subscriber) }
    }

    private fun sendRequest(
        client: OkHttpClient,
        requestBuilder: Request.Builder,
        subscriber: ObservableEmitter<JSONObject>
    ) {
        try {
            // The request is built from the same builder on every subscription, so each subscriber
            // sends its own POST with the same body.
            val request = requestBuilder.build()
            val response = client.newCall(request).execute()
            val result = if (response.isSuccessful) {
                val content = response.body().string()
                // An empty body or a body that is not a JSON object gives null, and the request
                // fails with Throwable("").
                val responseJson = parseJson(content)
                if (responseJson != null) {
                    subscriber.onNext(responseJson)
                    subscriber.onComplete()
                    true
                } else {
                    false
                }
            } else {
                false
            }
            if (!result) {
                // A refused request (non-2xx) fails with the server's answer, such as the card
                // vault's errors.
                subscriber.onError(Throwable(if (response.isSuccessful) "" else response.body().string()))
            }
        } catch (e: Exception) {
            // Network errors, and errors thrown inside the subscriber calls above, are printed and
            // passed to subscriber.onError.
            e.printStackTrace()
            subscriber.onError(e)
        }
    }

    /**
     * Returns the parsed object, or null when the text is empty or is not a JSON object (an array
     * such as "[1]" also gives null); parse exceptions are swallowed.
     */
    fun parseJson(dataResponse: String): JSONObject? {
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                val jsonData: JSONObject = JSONObject(dataResponse)
                return jsonData
            }
        } catch (ex: Exception) {

        }
        return null
    }
}
