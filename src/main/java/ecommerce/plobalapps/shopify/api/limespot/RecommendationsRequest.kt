package ecommerce.plobalapps.shopify.api.limespot

import android.content.Context
import android.os.Bundle
import ecommerce.plobalapps.shopify.R
import io.reactivex.Observable
import org.json.JSONObject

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
