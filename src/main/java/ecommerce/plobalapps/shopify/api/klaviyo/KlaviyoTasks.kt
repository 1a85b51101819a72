package ecommerce.plobalapps.shopify.api.klaviyo

import android.content.Context
import android.os.Bundle
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.api.plain.PostRequest
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import org.json.JSONObject
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.Variant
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

/** Identifies the logged-in customer; emits the bundle with param "Logged In", the event to log next. */
class KlaviyoUserLoginTask(context: Context, bundle: Bundle) : KlaviyoTask(context, bundle) {
    override fun getObservable(): Observable<Bundle> {
        val properties = customer().put("\$first_name", utility.getUserDetailsByKey(Utility.FIRSTNAME))
            .put("\$last_name", utility.getUserDetailsByKey(Utility.LASTNAME))
        return post("/identify", JSONObject().put("properties", properties))
            .map { it.apply { putString(context.getString(R.string.param), "Logged In") } }
    }
}

/** Tracks the event ACTIVTY_LOG (e.g. "Added to Cart") of the product OBJECT and its variant EXTRA. */
class KlaviyoActivityLogTask(context: Context, bundle: Bundle) : KlaviyoTask(context, bundle) {
    override fun getObservable(): Observable<Bundle> {
        val properties = JSONObject()
        bundle.getParcelable<ProductModel>("OBJECT")?.let {
            properties.put("ProductID", it.product_id).put("ProductName", it.title)
        }
        bundle.getParcelable<Variant>("EXTRA")?.let {
            properties.put("VariantID", it.variants_Id).put("VariantName", it.title).put("Price", it.price.toDouble())
        }
        val body = JSONObject().put("event", bundle.getString("ACTIVTY_LOG"))
            .put("customer_properties", customer()).put("properties", properties)
        return post("/track", body)
    }
}
