package ecommerce.plobalapps.shopify.operations.limespot

import android.content.Context
import android.os.Bundle
import ecommerce.plobalapps.shopify.api.limespot.ActivityLogRequest
import io.reactivex.Observable

/**
 * A visitor's event for LimeSpot, such as PAEventLogger's item share ({TAG: "LIMESPOT", type:
 * "ACTIVTY_LOG", ID, "SOURCE PAGE", ACTIVTY_LOG: "ItemShare"}): sent as an activity log.
 */
class LimeSpotEventTask(private val context: Context, private val bundle: Bundle) {
    fun asObservable(): Observable<Bundle> = ActivityLogRequest(context, bundle).execute()
}
