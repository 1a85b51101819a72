/*
 * Posts the api_key to /authenticate, stores the returned access_token and emits it under "token".
 */
package ecommerce.plobalapps.shopify.api.limespot

import android.content.Context
import android.os.Bundle
import io.reactivex.Observable
import org.json.JSONObject

/** Obtains and keeps the store's token for its api_key. */
class AuthenticationRequest(context: Context) : LimeSpotRequest(context) {
    /**
     * authorized is false because token() runs this request when no token is stored.
     */
    override fun execute(): Observable<Bundle> =
        post("/authenticate", JSONObject().put("api_key", apiKey()), false).map { answer ->
            val token = answer.getString("access_token")
            saveToken(token)
            status().apply { putString("token", token) }
        }
}
