package ecommerce.plobalapps.shopify.api.limespot

import android.content.Context
import android.os.Bundle
import ecommerce.plobalapps.shopify.api.plain.PostRequest
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import org.json.JSONObject
import java.util.UUID

/**
 * A request to LimeSpot, the personalisation service, at the base_url of its settings (the app
 * config's settings.integrations.limespot, which Utility.storeEcomm keeps under "limespot"). Each
 * posts JSON with the bearer token that AuthenticationRequest obtains (obtained first when none is
 * kept yet) and emits a Bundle with REQUEST_STATUS true.
 */
abstract class LimeSpotRequest(protected val context: Context) {
    private val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    abstract fun execute(): Observable<Bundle>

    protected fun post(path: String, body: JSONObject, authorized: Boolean = true): Observable<JSONObject> =
        Observable.defer {
            val settings = JSONObject(preferences.getString("limespot", null) ?: "{}")
            val headers = JSONObject()
            if (authorized) headers.put("Authorization", "Bearer " + token())
            PostRequest(settings.getString("base_url") + path, body, headers).send()
        }.map { JSONObject(it) }

    protected fun apiKey(): String = JSONObject(preferences.getString("limespot", null) ?: "{}").getString("api_key")

    protected fun saveToken(token: String) {
        preferences.edit().putString("limespot_token", token).apply()
    }

    private fun token(): String = preferences.getString("limespot_token", null)
        ?: AuthenticationRequest(context).execute().blockingFirst().getString("token")!!

    /** The visitor LimeSpot knows this app by: made once per installation and kept. */
    protected fun userId(): String = preferences.getString("limespot_user_id", null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString("limespot_user_id", it).apply() }

    protected fun status(bundle: Bundle = Bundle()): Bundle = bundle.apply { putBoolean("REQUEST_STATUS", true) }
}
