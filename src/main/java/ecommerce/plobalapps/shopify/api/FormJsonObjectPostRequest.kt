/*
 * Posts a JSON object with OkHttp and delivers the server's reply as a parsed JSONObject through
 * an RxJava Observable. execute() serialises postData into a UTF-8 JSON body, adds the shop domain
 * header and builds a client with two-minute timeouts. It passes the request builder, not yet
 * built, to sendRequest, which builds and sends the request each time the Observable is
 * subscribed. A 2xx reply whose body parses as a JSON object yields one onNext followed by
 * onComplete; any other outcome ends in onError.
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

class FormJsonObjectPostRequest(
    private val context: Context,
    private val postData: JSONObject,
    private val url: String
) {
    fun execute(): Observable<JSONObject> {
        val JSON = MediaType.parse("application/json; charset=utf-8")


        val requestBuilder: Request.Builder =
            Request
                .Builder()
                .addHeader("x-plobal-shop-url", AppConfig.shopConfig.getMyshopify_domain())
        // postData is serialised here, so changes made to the JSONObject after execute() do not
        // reach the body.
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
            val request = requestBuilder.build()
            val response = client.newCall(request).execute()
            val result = if (response.isSuccessful) {
                val content = response.body().string()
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
            response.close()
            // A non-2xx status, or a body that parseJson rejects, fails with a bare Throwable
            // after the response has been closed.
            if (!result) {
                subscriber.onError(Throwable(""))
            }
        } catch (e: Exception) {
            // Network errors are printed and passed to subscriber.onError unchanged.
            e.printStackTrace()
            subscriber.onError(e)
        }
    }

    /**
     * Returns null for an empty body, or for one the JSONObject constructor rejects, such as the
     * array "[1]"; the parse exception is swallowed.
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
