package ecommerce.plobalapps.shopify.api.limespot

import android.content.Context
import android.os.Bundle
import io.reactivex.Observable
import org.json.JSONObject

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
