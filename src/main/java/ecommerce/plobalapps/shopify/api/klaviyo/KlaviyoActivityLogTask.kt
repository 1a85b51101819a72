/*
 * Builds a Klaviyo /track event from the bundle and posts it through KlaviyoTask.post, which emits
 * a copy of the bundle with REQUEST_STATUS true.
 */
package ecommerce.plobalapps.shopify.api.klaviyo

import android.content.Context
import android.os.Bundle
import io.reactivex.Observable
import org.json.JSONObject
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.Variant

/** Tracks the event ACTIVTY_LOG (e.g. "Added to Cart") of the product OBJECT and its variant EXTRA. */
class KlaviyoActivityLogTask(context: Context, bundle: Bundle) : KlaviyoTask(context, bundle) {
    override fun getObservable(): Observable<Bundle> {
        val properties = JSONObject()
        // Product and variant properties are each added only when that parcelable is in the
        // bundle; a missing one leaves out its keys.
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
