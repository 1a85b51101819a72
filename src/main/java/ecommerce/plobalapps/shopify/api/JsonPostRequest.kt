/*
 * Sends a JSON POST with OkHttp and delivers the raw reply body as a String through an RxJava
 * Observable, without parsing it. execute() builds the payload, the shop domain header and a
 * client with two-minute timeouts. It then leaves the blocking call to sendRequest, which builds
 * the request from the builder and runs it on each subscription. A 2xx reply yields one onNext and
 * then onComplete; a non-2xx status fails with a bare Throwable.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import java.util.concurrent.TimeUnit

class JsonPostRequest(
    private val context: Context,
    private val postData: JSONObject,
    private val url: String
) {
    fun execute(): Observable<String> {
        val JSON = MediaType.parse("application/json; charset=utf-8")
        // The posted data is wrapped under the "json_data" key.
        val payload = JSONObject()
        try {
            // If put throws, the exception is dropped and the payload is posted as the empty
            // object {}.
            payload.put("json_data", postData)
        } catch (ex: Exception) {

        }
        val requestBuilder: Request.Builder =
            Request
                .Builder()
                .addHeader("x-plobal-shop-url", AppConfig.shopConfig.getMyshopify_domain())
        // The payload is serialised when execute() runs, so later changes to postData are not
        // sent.
        val body = RequestBody.create(JSON, payload.toString())
        requestBuilder.url(url).method("POST", body)

        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build()
        return Observable.create<String> { subscriber -> sendRequest(client, requestBuilder, subscriber) }
    }

    private fun sendRequest(
        client: OkHttpClient,
        requestBuilder: Request.Builder,
        subscriber: ObservableEmitter<String>
    ){
        try {
            val request = requestBuilder.build()
            val response = client.newCall(request).execute()
            val result  = if(response.isSuccessful){
                // A 2xx body is passed on exactly as read, even when it is empty.
                val content = response.body().string()
                if (response != null) {
                    subscriber.onNext(content)
                    subscriber.onComplete()
                    true
                } else {
                    false
                }
            } else {
                false
            }
            response.close()
            if(!result){
                subscriber.onError(Throwable(""))
            }
        } catch (e: Exception) {
            // Network and body-read errors are printed and then passed to subscriber.onError unchanged.
            e.printStackTrace()
            subscriber.onError(e)
        }
    }
}
