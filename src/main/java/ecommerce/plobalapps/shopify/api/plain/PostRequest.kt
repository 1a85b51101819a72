/*
 * Posts jsonObject as a UTF-8 JSON body and emits the reply body as text. send fixes the URL, the
 * body and every header in one shared builder before the Observable exists, so all subscribers
 * send the same request. Each subscription builds a fresh Request from that builder and runs it
 * synchronously. A 2xx status emits the text once. Other statuses end in an empty-message error,
 * and exceptions are forwarded to onError.
 */
package ecommerce.plobalapps.shopify.api.plain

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
 * Class to do a Post request and fetch the response body as a String.
 *
 * url - Url of the request
 * jsonObject - Json Body of the post Request
 * headerJSONObject - header of the post Request
 */
class PostRequest(private val url: String, private val jsonObject:JSONObject, private val headerJSONObject:JSONObject) {


    fun send(): Observable<String> {

        val JSON = MediaType.parse("application/json; charset=utf-8")
        var builder = Request.Builder()

        val body_str = RequestBody.create(JSON, jsonObject.toString())
        builder.url(url).method("POST", body_str)
        // The shop domain is read from AppConfig when send is called, not when the Observable is
        // subscribed.
        builder.addHeader("x-plobal-shop-url", AppConfig.appData.getMyshopify_domain())
        builder.addHeader("Code-Version", "114")
        // addHeader appends rather than replaces, so a key such as "Code-Version" in
        // headerJSONObject is sent as a second header beside the fixed one.
        if (headerJSONObject.length() > 0) {
            val itr = headerJSONObject.keys()
            while (itr.hasNext()) {
                val str = itr.next()
                // getString coerces non-string values, so a header value of 5 is sent as "5".
                builder.addHeader(str, headerJSONObject.getString(str))
            }

        }
        builder.addHeader("Platform", "ANDROID")

        val client = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES).
            writeTimeout(2, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES).build()

        val observable = Observable.create<String> { e: ObservableEmitter<String> ->
            try {

                // Building here gives each subscription its own Request, which lets the same
                // Observable be subscribed more than once.
                val response = client.newCall(builder.build()).execute()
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

    fun processResponse(response: String): String {

        return response
    }

}
