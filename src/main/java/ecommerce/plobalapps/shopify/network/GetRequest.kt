/*
 * Wraps a GET to a given URL in an Observable of the response body. Fixed JSON, api-key and app-id
 * headers are sent, with one-minute timeouts. The request and client are built when execute is
 * called, and the call itself happens at subscription.
 */
package ecommerce.plobalapps.shopify.network

import android.content.Context
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import plobalapps.android.baselib.utils.ReportConstants
import java.util.concurrent.TimeUnit

class GetRequest(private val url:String,private val context: Context) {

    fun execute(): Observable<String> {
        val httpClient = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .build()

        val request = Request.Builder()
            .url(url)
            .get()
            .addHeader("content-type", "application/json")
            .addHeader("api-key", ReportConstants.apiKey)
            .addHeader("app-id", ReportConstants.clientId)
            .build()

        // Blocks the subscribing thread and runs again for every subscriber. A 2xx body is emitted
        // once without onComplete. Any other status raises onError with an empty message, and
        // exceptions are passed to onError.
        return Observable.create<String> { subscriber ->
            try {
                val response = httpClient.newCall(request).execute()
                var success = response.isSuccessful
                if (success) {
                    val dataResponse = response.body().string()
                    val parsedResponse: String? = parseResponse(dataResponse)
                    if (parsedResponse != null) {
                        subscriber.onNext(parsedResponse)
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
     * Returns the body unchanged, so a successful response always reaches onNext as-is.
     */
    fun parseResponse(response: String): String? {
        return response
    }
}
