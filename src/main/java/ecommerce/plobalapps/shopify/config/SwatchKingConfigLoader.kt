/*
 * Fetches a remote JSON switch for the variant swatch king feature and keeps its raw body in the
 * app's private shared preferences. fetchConfig reads the endpoint from the "url" key of the JSON
 * passed in and runs a blocking GET inside an Observable. parseConfig reads the "enable" flag.
 * When the flag is true, the body is saved and a model is emitted. When it is false, the stored
 * copy is removed and the stream ends in error, so the preference only survives while the remote
 * side keeps the feature on.
 */
package ecommerce.plobalapps.shopify.config

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.AppLogger
import plobalapps.android.baselib.utils.ErrorReportTask
import plobalapps.android.baselib.model.ConfigModel
import java.util.concurrent.TimeUnit

class SwatchKingConfigLoader (context: Context, private val infoJSONObject: JSONObject) {
    private val utility: Utility = Utility.getInstance(context)
    private val context: Context = context

    companion object {
        private val TAG = SwatchKingConfigLoader::class.java.simpleName
    }

    @Throws(JSONException::class)
    fun fetchConfig(): Observable<ConfigModel> {
        // A missing "url" key gives an empty string. The request is built before the Observable
        // exists, so OkHttp's rejection of a bad URL throws from fetchConfig directly.
        val url: String = if (infoJSONObject.has("url")) infoJSONObject.getString("url") else ""
        AppLogger.e("Customer URL",url)
        // The payload below is built but not sent; the request is a plain GET.
        val data = JSONObject()
        val JSON = MediaType.parse("application/json; charset=utf-8")

        data.apply {
            // Any failure while filling the map is swallowed, so data can end up with only the
            // domain, or with nothing.
            try{
                this.put("myshopify_domain",AppConfig.appData.myshopify_domain)
                if (infoJSONObject.has("token")) {
                    put("token", infoJSONObject.getString("token"))
                }
            }catch (e:Exception){

            }
        }
        val httpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2,TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build()

        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        // The network call runs on the subscribing thread, once per subscription. Success emits
        // one model and completes. A non-2xx status or a null parse result raises onError with an
        // empty message.
        return Observable.create<ConfigModel> { subscriber ->
            try {
                val response = httpClient.newCall(request).execute()
                var success = response.isSuccessful
                if (success) {
                    val dataResponse = response.body().string()
                    val ppConfigModel: ConfigModel? = parseConfig(dataResponse)
                    if (ppConfigModel != null) {
                        subscriber.onNext(ppConfigModel)
                        subscriber.onComplete()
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
     * Returns null for an empty body, a false flag or any exception, and exceptions are also sent
     * to ErrorReportTask. The returned ConfigModel is newly built and carries nothing from the
     * JSON; only the stored string does. Example: {"enable":false} deletes
     * "variant_swatch_king_config" and returns null.
     */
    fun parseConfig(dataResponse: String): ConfigModel? {
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                val ppConfigModel = ConfigModel()
                val dataJson = JSONObject(dataResponse)
                // getBoolean throws when "enable" is missing or not a boolean. The catch then
                // returns null and leaves any saved config untouched.
                val isEnabled = dataJson.getBoolean("enable")
                if (isEnabled) {
                    saveConfig(dataResponse)
                    return ppConfigModel
                } else {
                    val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
                    val editor: SharedPreferences.Editor = prefs.edit()
                    editor.remove("variant_swatch_king_config")
                    editor.commit()
                    return null
                }
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            val clientId = AppConfig.appData.app_id
            val reportTask = ErrorReportTask(context, e, clientId, "", javaClass.simpleName)
            reportTask.execute()
            return null
        }
    }

    /**
     * The synchronous commit's failures are ignored, so the caller still returns a model even if
     * nothing was written.
     */
    private fun saveConfig(config: String?) {
        try {
            val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = prefs.edit()
            editor.putString("variant_swatch_king_config", config)
            editor.commit()
        } catch (e: Exception) {
        }
    }
}
