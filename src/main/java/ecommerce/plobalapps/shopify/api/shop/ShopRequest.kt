package ecommerce.plobalapps.shopify.api.shop

import android.content.Context
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Class to send a json body to the shopify api with the app's access token.
 *
 * url - Url of the request
 * jsonBody - Json body of the request
 * method - The http method to be used. For example GET,POST,PUT,DELETE
 *
 */
class ShopRequest(
    private val url: String,
    private val jsonBody: JSONObject,
    private var context: Context,
    private val method: String
) {
    private val utility: Utility = Utility.getInstance(context)

    fun send(): Observable<JSONObject> {

        val JSON = MediaType.parse("application/json; charset=utf-8")
        var builder = Request.Builder()

        // OkHttp rejects a body on GET and HEAD, so those methods are sent without one.
        val body = if (method == "GET" || method == "HEAD") null else RequestBody.create(JSON, jsonBody.toString())
        builder.url(url).method(method, body)

        // The token is read when send() builds the request, not when the lambda runs.
        builder.addHeader("X-Shopify-Access-Token", utility.getApp_token()).addHeader("Content-Type", "application/json")


        val client = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES).
            writeTimeout(2, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES).build()

        val observable = Observable.create<JSONObject> { e: ObservableEmitter<JSONObject> ->
            try {

                val response = client.newCall(builder.build()).execute()
                var isSuccessful = false

                if (response.isSuccessful) {
                    val responseString = response.body()!!.string()
                    // Text that is not a JSON object throws JSONException here, and the catch
                    // below passes it to e.onError.
                    val t = processResponse(JSONObject(responseString))

                    if (t != null) {
                        e.onNext(t)
                        isSuccessful = true
                    }
                }

                response.close()
                // Only a non-2xx status gets here. The Throwable carries no status code or
                // response body.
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
     * Returns its input unchanged, so the null check in send() always passes.
     */
    fun processResponse(response: JSONObject): JSONObject {

        return response
    }

}
