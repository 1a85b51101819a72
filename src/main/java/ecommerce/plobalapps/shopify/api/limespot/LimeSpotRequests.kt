package ecommerce.plobalapps.shopify.api.limespot

import android.content.Context
import android.os.Bundle
import ecommerce.plobalapps.shopify.R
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

/** Obtains and keeps the store's token for its api_key. */
class AuthenticationRequest(context: Context) : LimeSpotRequest(context) {
    override fun execute(): Observable<Bundle> =
        post("/authenticate", JSONObject().put("api_key", apiKey()), false).map { answer ->
            val token = answer.getString("access_token")
            saveToken(token)
            status().apply { putString("token", token) }
        }
}

/** Tells LimeSpot who the visitor is: the logged-in customer's id and email, when there is one. */
class UsersRequest(context: Context) : LimeSpotRequest(context) {
    override fun execute(): Observable<Bundle> {
        val utility = Utility.getInstance(context)
        val body = JSONObject().put("user_id", userId())
            .put("customer_id", utility.getUserDetailsByKey(Utility.ID))
            .put("email", utility.getUserDetailsByKey(Utility.EMAIL))
        return post("/users", body).map { status().apply { putString("user_id", it.getString("user_id")) } }
    }
}

/** Logs what the visitor did to a product: ACTIVTY_LOG (e.g. ItemShare) of product ID, from SOURCE or "SOURCE PAGE". */
class ActivityLogRequest(context: Context, private val bundle: Bundle) : LimeSpotRequest(context) {
    override fun execute(): Observable<Bundle> {
        val body = JSONObject().put("user_id", userId())
            .put("event", bundle.getString("ACTIVTY_LOG"))
            .put("product_id", bundle.getString("ID"))
            .put("source", bundle.getString("SOURCE") ?: bundle.getString("SOURCE PAGE"))
        return post("/activity-logs", body).map { status(Bundle(bundle)) }
    }
}

/**
 * Recommendations of one type for the visitor (and the product "ID", where there is one): emits
 * the request's bundle with the recommended product ids, comma-separated, under id_list.
 */
open class RecommendationsRequest(context: Context, private val bundle: Bundle, private val type: String) :
    LimeSpotRequest(context) {
    override fun execute(): Observable<Bundle> {
        val body = JSONObject().put("type", type).put("user_id", userId()).put("product_id", bundle.getString("ID"))
        return post("/recommendations", body).map { answer ->
            val ids = answer.getJSONArray("product_ids")
            status(Bundle(bundle)).apply {
                putString(context.getString(R.string.id_list), (0 until ids.length()).joinToString(",") { ids.getString(it) })
            }
        }
    }
}

/** Upsell, CrossSell, BoughtTogether or Related products of the product ID. */
class RelatedProductsRequest(context: Context, bundle: Bundle, type: String) : RecommendationsRequest(context, bundle, type)

class RecentViewsRequest(context: Context, bundle: Bundle, type: String) : RecommendationsRequest(context, bundle, type)

class YouMayLikeRequest(context: Context, bundle: Bundle, type: String) : RecommendationsRequest(context, bundle, type)

class NewArrivalRequest(context: Context, bundle: Bundle, type: String) : RecommendationsRequest(context, bundle, type)

class PopularRequest(context: Context, bundle: Bundle, type: String) : RecommendationsRequest(context, bundle, type)
