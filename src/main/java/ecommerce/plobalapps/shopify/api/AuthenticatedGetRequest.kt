/*
 * Performs one HTTP GET with OkHttp and delivers the response body as a String through an RxJava
 * Observable. execute() builds a client with one-minute connect, write and read timeouts and a
 * request tagged with the shop's myshopify domain header. It then leaves the blocking call to
 * sendRequest, which runs on the subscribing thread each time the Observable is subscribed, so
 * every subscription sends the request again.
 */
package ecommerce.plobalapps.shopify.api

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.OkHttpClient
import okhttp3.Request
import plobalapps.android.baselib.utils.AppConfig
import java.util.concurrent.TimeUnit

class AuthenticatedGetRequest(
    private val url: String
) {
    fun execute(): Observable<String> {
        // A new client is built on each execute() call, so these timeouts apply only to this
        // request.
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .build()

        // The domain header value is read here, when execute() runs, not later when the Observable
        // is subscribed.
        val request: Request =
            Request.Builder().url(url).get()
                .addHeader("x-plobal-shop-url", AppConfig.shopConfig.getMyshopify_domain()).build()
        return Observable.create { subscriber -> sendRequest(client, request, subscriber) }
    }

    private fun sendRequest(
        client: OkHttpClient,
        request: Request,
        subscriber: ObservableEmitter<String>
    ) {
        try {
            val response = client.newCall(request).execute()
            val result = if (response.isSuccessful()) {
                val content = response.body().string()
                // Every call to subscriber is guarded by isDisposed; a subscriber disposed by
                // this point also skips the error below, so it receives nothing.
                if (content != null && !subscriber.isDisposed) {
                    subscriber.onNext(content)
                    true
                } else {
                    false
                }
            } else {
                false
            }
            response.close()
            // result is false for a non-2xx status or a null body string, and the response is
            // closed before the error is sent.
            if (!result && !subscriber.isDisposed) {
                val exception = Throwable("")
                subscriber.onError(exception)
            }
        } catch (e: Exception) {
            if (!subscriber.isDisposed) {
                subscriber.onError(e)
            }
        }
    }
}
