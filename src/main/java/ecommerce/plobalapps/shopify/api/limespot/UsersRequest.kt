package ecommerce.plobalapps.shopify.api.limespot

import android.content.Context
import android.os.Bundle
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import org.json.JSONObject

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
