/*
 * Provides one shared HTTP client for the streaming endpoints and returns each POST or GET
 * response body as an Observable<String>. All calls build from the same Request.Builder, so the
 * headers set in init go on every request. The builder is locked while its URL and method are
 * changed and the request is built. Requests are sent only on subscribe and block the subscribing
 * thread. A 2xx reply emits the body, and anything else ends in onError.
 */
package ecommerce.plobalapps.shopify.streaming

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import plobalapps.android.baselib.utils.ReportConstants
import java.util.concurrent.TimeUnit

class StreamApiClient {

    /**
     * request builder that apis will use while making request.
     */
    private val requestBuilder: Request.Builder

    /**
     * okhttp3 client that will be used
     */
    private val httpClient: OkHttpClient

    /**
     * last request that [StreamApiClient] will execute.
     */
    private lateinit var lastRequest: Request

    /**
     * content-type, api-key and app-id are added once here. Each build copies them into the
     * request, and later url or method calls replace only those parts.
     */
    init {
        requestBuilder = Request.Builder()
            .addHeader("content-type", "application/json")
            .addHeader("api-key", ReportConstants.api_key)
            .addHeader("app-id", ReportConstants.app_id)

        httpClient = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .build()
    }

    companion object {
        /**
         * singleton instance of this class
         */
        private var mInstance: StreamApiClient? = null

        /**
         * Locks on the companion so two threads cannot both see null and create separate
         * instances.
         */
        fun getInstance(): StreamApiClient {
            synchronized(this) {
                if (mInstance == null) {
                    mInstance = StreamApiClient()
                }
                return mInstance!!
            }
        }
    }

    /**
     * performs POST request
     */
    fun postJson(url: String, param: String): Observable<String> {
        return Observable.create(ObservableOnSubscribe<String> { subscriber ->
            try {
                val JSON = MediaType.parse("application/json; charset=utf-8")
                val body = RequestBody.create(JSON, param)
                // The shared builder makes one request at a time, and each call sends its own.
                val request = synchronized(requestBuilder) { requestBuilder.url(url).post(body).build() }
                // Assigned only here and in fetchUrl, so with concurrent calls it holds whichever
                // request was set last.
                lastRequest = request
                val response = httpClient.newCall(request).execute()
                // parseResponse returns the body unchanged, so any 2xx reply is emitted, even one
                // with an empty body. Non-2xx replies close the response and end in an error with
                // an empty message.
                if (response.isSuccessful) {
                    val dataResponse = response.body().string()
                    val orderResponse = parseResponse(dataResponse)
                    if (orderResponse != null) {
                        subscriber.onNext(orderResponse)
                        return@ObservableOnSubscribe
                    }
                }
                response.close()
                subscriber.onError(Throwable(""))
            } catch (exception: Exception) {
                exception.printStackTrace()
                subscriber.onError(exception)
            }
        })
    }

    /**
     * performs GET request
     */
    fun fetchUrl(url: String): Observable<String> {
        // Same flow as postJson but with GET. The builder still carries the default JSON
        // content-type header here.
        return Observable.create(ObservableOnSubscribe<String> { subscriber ->
            try {
                val request = synchronized(requestBuilder) { requestBuilder.url(url).get().build() }
                lastRequest = request
                val response = httpClient.newCall(request).execute()
                if (response.isSuccessful) {
                    val dataResponse = response.body().string()
                    val orderResponse = parseResponse(dataResponse)
                    if (orderResponse != null) {
                        subscriber.onNext(orderResponse)
                        return@ObservableOnSubscribe
                    }
                }
                response.close()
                subscriber.onError(Throwable(""))
            } catch (exception: Exception) {
                exception.printStackTrace()
                subscriber.onError(exception)
            }
        })
    }

    /**
     * returns the response body as is
     */
    fun parseResponse(response: String): String {
        return response
    }
}
