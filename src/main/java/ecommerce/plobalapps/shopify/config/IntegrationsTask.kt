package ecommerce.plobalapps.shopify.config

import android.content.Context
import android.os.Bundle
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.api.AuthenticatedGetRequest
import io.reactivex.Observable
import org.json.JSONObject
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel

/**
 * The cart's local delivery: the time slots its time-slot API (the integration's
 * CartLocalDeliveryModel url) offers. Emits the request bundle with REQUEST_STATUS true and the
 * days, [{"date", "slots": [...]}] as JSON text, under R.string.list.
 */
class IntegrationsTask(private val context: Context, private val integration: IntegrationsModel,
                       private val bundle: Bundle) {

    fun getObservable(): Observable<Bundle> = Observable.defer {
        val localDelivery = integration.detailsObject as CartLocalDeliveryModel
        AuthenticatedGetRequest(localDelivery.url).execute()
    }.map { answer ->
        Bundle(bundle).apply {
            putBoolean("REQUEST_STATUS", true)
            putString(context.getString(R.string.list), JSONObject(answer).getJSONArray("days").toString())
        }
    }
}
