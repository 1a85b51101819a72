package ecommerce.plobalapps.shopify.api.klaviyo

import android.content.Context
import android.os.Bundle
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import org.json.JSONObject

/** Identifies the logged-in customer; emits the bundle with param "Logged In", the event to log next. */
class KlaviyoUserLoginTask(context: Context, bundle: Bundle) : KlaviyoTask(context, bundle) {
    override fun getObservable(): Observable<Bundle> {
        val properties = customer().put("\$first_name", utility.getUserDetailsByKey(Utility.FIRSTNAME))
            .put("\$last_name", utility.getUserDetailsByKey(Utility.LASTNAME))
        return post("/identify", JSONObject().put("properties", properties))
            .map { it.apply { putString(context.getString(R.string.param), "Logged In") } }
    }
}
