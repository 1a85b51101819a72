/*
 * Fetches a remote JSON switch for the variant image automator and caches the raw body in the
 * app's private shared preferences. fetchConfig reads the endpoint from the "url" key of the JSON
 * passed in and wraps a blocking GET in an Observable. parseConfig checks the "is_enabled" flag,
 * and when it is true it hands the body to saveConfig and returns a model for the stream to emit.
 */
package ecommerce.plobalapps.shopify.config

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.ErrorReportTask
import plobalapps.android.baselib.model.ConfigModel
import java.util.concurrent.TimeUnit

class ImageAutomatorConfigLoader(context: Context, private val infoJSONObject: JSONObject) {
    private val utility: Utility = Utility.getInstance(context)
    private val context: Context = context

    companion object {
        private val TAG = ImageAutomatorConfigLoader::class.java.simpleName
    }

    @Throws(JSONException::class)
    fun fetchConfig(): Observable<ConfigModel> {
        // A missing "url" key gives an empty string. The request below is built eagerly, so OkHttp
        // rejects a bad URL by throwing from fetchConfig itself rather than through onError.
        val url: String = if (infoJSONObject.has("url")) infoJSONObject.getString("url") else ""
        val httpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build()

        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        // The blocking call runs on the subscribing thread, once per subscription. A 2xx response
        // that parses to a model emits it and completes. Any other status, or a null model, ends
        // in onError with an empty message.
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
     * Returns null for an empty body, a false flag or any exception, and exceptions are also
     * reported through ErrorReportTask. The model returned is new and not filled from the JSON;
     * the stored string carries the data. Example: {"is_enabled":false} returns null and leaves
     * any earlier saved value in place.
     */
    fun parseConfig(dataResponse: String): ConfigModel? {
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                val ppConfigModel = ConfigModel()
                val dataJson = JSONObject(dataResponse)
                val isEnabled = dataJson.getBoolean("is_enabled")
                if (isEnabled) {
                    saveConfig(dataResponse)
                    return ppConfigModel
                } else {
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
     * commit writes synchronously. A failure here is swallowed, so parseConfig still returns its
     * model.
     */
    private fun saveConfig(config: String?) {
        try {
            val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = prefs.edit()
            editor.putString("variant_image_automator_config", config)
            editor.commit()
        } catch (e: Exception) {
        }
    }
}
