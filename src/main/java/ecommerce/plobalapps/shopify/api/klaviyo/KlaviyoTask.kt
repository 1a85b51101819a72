package ecommerce.plobalapps.shopify.api.klaviyo

import android.content.Context
import android.os.Bundle
import ecommerce.plobalapps.shopify.api.plain.PostRequest
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import org.json.JSONObject
import java.util.UUID

/**
 * A call to Klaviyo, the marketing service, at the base_url of its settings (the app config's
 * settings.integrations.klaviyo, which Utility.storeEcomm keeps under "klaviyo"), with its
 * public_key as the token. The customer is the logged-in one, else an anonymous id kept for this
 * installation.
 */
abstract class KlaviyoTask(protected val context: Context, protected val bundle: Bundle) {
    private val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    protected val utility: Utility = Utility.getInstance(context)

    abstract fun getObservable(): Observable<Bundle>

    protected fun post(path: String, body: JSONObject): Observable<Bundle> = Observable.defer {
        val settings = JSONObject(preferences.getString("klaviyo", null) ?: "{}")
        PostRequest(settings.getString("base_url") + path, body.put("token", settings.getString("public_key")),
            JSONObject()).send()
    }.map { Bundle(bundle).apply { putBoolean("REQUEST_STATUS", true) } }

    protected fun customer(): JSONObject {
        val email = utility.getUserDetailsByKey(Utility.EMAIL)
        if (email.isNotEmpty()) return JSONObject().put("\$email", email).put("\$id", utility.getUserDetailsByKey(Utility.ID))
        val anonymous = preferences.getString("klaviyo_anonymous_id", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("klaviyo_anonymous_id", it).apply() }
        return JSONObject().put("\$anonymous", anonymous)
    }
}
