package ecommerce.plobalapps.shopify.api.download

import android.content.Context
import ecommerce.plobalapps.shopify.api.PlainGetRequest
import ecommerce.plobalapps.shopify.network.GetRequest
import io.reactivex.Observable
import org.json.JSONObject
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.utils.CleverTapHelper

/**
 * Downloads what the app config links to: a script or page (download(), the body of link), and
 * the notifications settings of the app backend (downloadConfig(), kept in the store file under
 * "notifications_config").
 */
class ContentDownloader(private val context: Context, private val link: String) {

    fun download(): Observable<String> = PlainGetRequest().fetch(link)

    fun downloadConfig(): Observable<ConfigModel> {
        val url = CleverTapHelper.getInstanceOfPlobalFunctions(context).getBaseUrl(context) + "notifications-config"
        return GetRequest(url, context).execute().map { body ->
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
                .putString("notifications_config", body).commit()
            ConfigModel().apply { object1 = JSONObject(body) }
        }
    }
}
