package ecommerce.plobalapps.shopify.api.json

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import plobalapps.android.baselib.utils.ReportConstants

/**
 * Class to make a delete request to the server with the json as the body.
 *
 * url - Url of the request
 * jsonObject - Is the JSONObject sent as the body of the request.
 * versionCode - Sent as the Version-No header
 */
class JsonDeleteRequest(private val context: Context?, private var url: String, private var jsonObject: JSONObject, private val versionCode: String) {


    /**
     * Every header except Version-No is fixed: Code-Version is always "114", and the key and app
     * id are read from ReportConstants each time delete() runs.
     */
    fun delete(): Observable<JSONObject> {
        val JSON = MediaType.parse("application/json; charset=utf-8")
        var requestBuilder =
            Request.Builder().addHeader("content-type", "application/json").addHeader("api-key", ReportConstants.API_KEY)
                .addHeader("app-id", ReportConstants.APP_ID).addHeader("Category", "Shopify").addHeader("Code-Version", "114")
                .addHeader("Platform", "ANDROID").addHeader("Source", "LIVE").addHeader("Version-No",versionCode)
        var body = RequestBody.create(JSON, jsonObject.toString())
        // OkHttp accepts a body on DELETE through method(), so jsonObject goes out as the request
        // body unchanged.
        requestBuilder.url(url).method("DELETE", body)

        val client = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES).
            writeTimeout(2, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES).build()
        val observable = Observable.create<JSONObject> { e: ObservableEmitter<JSONObject> ->
            try {

                // A new Request is built from the shared builder on each run of this lambda. A
                // null response body throws, and the catch below passes that exception to e.onError.
                val response = client.newCall(requestBuilder.build()).execute()
                var isSuccessful = false

                if (response.isSuccessful) {
                    val responseString = response.body()!!.string()
                    val t = parseResponse(responseString)
                    if (t != null) {
                        e.onNext(t)
                        isSuccessful = true
                    }
                }

                response.close()
                // This covers both a non-2xx status and a body that parseResponse could not read.
                // The Throwable carries no status code or response text.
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
     * Returns null instead of throwing when the text is not a JSON object, for example "[]" or
     * "OK".
     */
    fun parseResponse(response: String): JSONObject? {
        return try {
            JSONObject(response)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }

    }

}
