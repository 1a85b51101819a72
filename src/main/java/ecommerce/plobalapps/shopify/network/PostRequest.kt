/*
 * Wraps a JSON POST in an Observable of the response body. It sends the same api-key and app-id
 * headers as the GET wrapper, with two-minute timeouts. execute builds the body and client at call
 * time, and the network call runs when the Observable is subscribed.
 */
package ecommerce.plobalapps.shopify.network

import android.content.Context
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import plobalapps.android.baselib.utils.ReportConstants
import java.util.concurrent.TimeUnit

class PostRequest(private val context: Context, private var url: String, private var jsonObject: JSONObject) {

    fun execute(): Observable<String> {
        val JSON = MediaType.parse("application/json; charset=utf-8")

        val request = Request.Builder()
            .addHeader("content-type", "application/json")
            .addHeader("api-key", ReportConstants.apiKey)
            .addHeader("app-id", ReportConstants.clientId)

        // The JSON is turned into a string here, at execute time. Changes made to jsonObject
        // afterwards do not reach a request already set up.
        val requestBody = RequestBody.create(JSON, jsonObject.toString())
        request.url(url).method("POST",requestBody)

        val httpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2,TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build()


        return Observable.create<String> { subscriber ->
            try {
                // A fresh Request is built from the shared builder on each subscription, and the
                // call blocks that thread. A 2xx body is emitted once without onComplete. Other
                // statuses raise onError with an empty message.
                val response = httpClient.newCall(request.build()).execute()
                var success = response.isSuccessful
                if (success) {
                    val dataResponse = response.body().string()
                    val responseObject: String? = parseResponse(dataResponse)
                    if (responseObject != null) {
                        subscriber.onNext(responseObject)
                    } else {
                        success = false
                    }
                }
                response.close()
                if (!success) {
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        }
    }

    /**
     * Passes the body through unchanged, so any successful response is emitted as received.
     */
    fun parseResponse(response: String): String? {
        return response
    }
}
