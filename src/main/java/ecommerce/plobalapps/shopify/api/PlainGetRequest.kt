/*
 * Sends a plain GET with no extra headers and delivers the body as a String through an RxJava
 * Observable. The blocking call runs on each subscription, with one-minute timeouts.
 */
package ecommerce.plobalapps.shopify.api

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

class PlainGetRequest {
    fun fetch(url: String): Observable<String> {
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .build()

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        return Observable.create { subscriber ->
            sendRequest(client, request, subscriber)
        }
    }

    private fun sendRequest(
        client: OkHttpClient,
        request: Request,
        subscriber: ObservableEmitter<String>
    ) {
        try {
            val response = client.newCall(request).execute()
            // The body is read only for a 2xx status, and the response is closed before anything
            // is emitted, so the subscriber is called after the response's resources are released.
            val content = if (response.isSuccessful) response.body().string() else null
            val isResultValid = response.isSuccessful && content != null
            response.close()
            // A disposed subscriber is sent nothing, not even the error.
            if (isResultValid && !subscriber.isDisposed) {
                subscriber.onNext(content)
            } else if (!subscriber.isDisposed) {
                subscriber.onError(Throwable(""))
            }
        } catch (exception: Exception) {
            if (!subscriber.isDisposed) {
                subscriber.onError(exception)
            }
        }
    }
}
