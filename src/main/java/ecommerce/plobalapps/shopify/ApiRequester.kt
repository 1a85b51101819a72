/*
 * Sends a JSON POST request and delivers the response text through an RxJava Observable. postJson
 * adds the app key to the body and, in preview apps, a saved preview code, then sets fixed and
 * caller-supplied headers and builds the request. executeRequest runs the request only when the
 * Observable is subscribed. A successful HTTP response whose body parses to a non-empty JSON
 * object goes to onNext, and every other outcome goes to onError.
 */
package ecommerce.plobalapps.shopify

import android.content.Context
import android.text.TextUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.CleverTapHelper
import java.util.concurrent.TimeUnit

/**
 * Builds JSON POST requests and returns them as Observable streams that emit the response text or an
 * error.
 */
class ApiRequester(mContext: Context) {

    private val context: Context
    private val cleverTapHelper: CleverTapHelper

    init {
        context = mContext
        cleverTapHelper = CleverTapHelper.getInstance(context)
    }

    @Throws(JSONException::class)
    fun postJson(url: String, bodyParamJsonObject: JSONObject, headersParamJsonObject: JSONObject): Observable<String> {
        var url = url

        val type = MediaType.parse("application/json; charset=utf-8")
        try {
            bodyParamJsonObject.put("app_key", AppConfig.appInfo.app_key)
        } catch (e: Exception) {

        }

        if (AppConfig.appInfo.is_preview_app) {
            // The preview code is read from the preferences file named after the package, under a
            // key taken from a string resource.
            val code = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).getString(context.getString(R.string.preview_activity_preview_code), "")
            if (!TextUtils.isEmpty(code)) {
                // The code goes into both the query string and the body, so a url ending in /cart
                // becomes /cart?code=AB12.
                url += "?code=$code"
                bodyParamJsonObject.put("code", code)
            }
        }

        val okHttpClient = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES).writeTimeout(2, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES).build()
        val builder = Request.Builder()
        builder.addHeader("Version-No", "1").addHeader("Platform", "ANDROID").addHeader("Code-Version", "114").addHeader("Content-Type", "application/json")

        if (headersParamJsonObject.length() > 0) {
            val keysItr = headersParamJsonObject.keys()
            while (keysItr.hasNext()) {
                val key = keysItr.next()
                // addHeader appends rather than replaces, so a caller key that matches a fixed
                // header, such as Content-Type, sends two values.
                builder.addHeader(key, headersParamJsonObject.getString(key))
            }

        }

        val body = RequestBody.create(type, bodyParamJsonObject.toString())
        builder.url(url).method("POST", body)

        // The request is made inside the lambda given to Observable.create, not when this method returns.
        return Observable.create { subscriber -> executeRequest(okHttpClient, builder, subscriber) }
    }

    private fun executeRequest(client: OkHttpClient, request: Request.Builder, subscriber: ObservableEmitter<String>) {
        try {
            // execute() blocks the thread that subscribes, so the caller's subscribeOn decides
            // which thread does the network work.
            val response = client.newCall(request.build()).execute()

            // Only a non-empty JSON object counts as a successful response
            var isSuccess = response.isSuccessful
            if (isSuccess) {
                val responseString = response.body()!!.string()
                // A body that is not a JSON object makes this constructor throw, and the catch
                // below passes that to onError.
                val responseObj = JSONObject(responseString)
                if (responseObj.length() > 0) {
                    isSuccess = true
                    subscriber.onNext(responseString)
                } else {
                    isSuccess = false
                }
            }

            // Closing here releases the connection even when the body was never read, as happens
            // for a non-2xx status.
            response.close()
            if (!isSuccess) {
                subscriber.onError(Throwable(""))
            }

        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e)
        }

    }

}
