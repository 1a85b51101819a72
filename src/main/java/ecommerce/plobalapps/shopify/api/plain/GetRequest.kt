/*
 * Each call to send builds one GET request and a client with one-minute connect, write and read
 * timeouts, then wraps the blocking call in an Observable. Every subscription runs the call again
 * on the subscribing thread. A 2xx reply has its body text passed through processResponse and
 * emitted once. Any other status ends in onError with an empty message, and a thrown exception
 * ends in onError with that exception.
 */
package ecommerce.plobalapps.shopify.api.plain

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Class to do a Get request and fetch the response body as a String.
 *
 * url - Url of the request
 */
class GetRequest(private val url: String) {

    fun send(): Observable<String> {
        val client: OkHttpClient = OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).
            writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).build()
        val request = Request.Builder().
            url(url)
            .get()
            .build()

        val observable = Observable.create<String> { e: ObservableEmitter<String> ->
            try {

                // execute() blocks until the whole exchange finishes or a one-minute timeout
                // throws, so the thread is chosen by whoever subscribes.
                val response = client.newCall(request).execute()
                var isSuccessful = false

                if (response.isSuccessful) {
                    val responseString = response.body()!!.string()
                    val t = processResponse(responseString)

                    if (t != null) {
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

    /**
     * Returns the text unchanged, so the emitted value is the raw body.
     */
    fun processResponse(response: String): String {

        return response
    }

}
