package ecommerce.plobalapps.shopify.api

import android.content.Context
import ecommerce.plobalapps.shopify.network.PostRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import plobalapps.android.baselib.utils.CleverTapHelper

/**
 * Posts body to the app backend's endpoint and hands its "data" to done, or the error text to
 * failed, on the main thread. A refusal (its "error" is not 0) fails with its "message".
 */
internal fun postToBackend(context: Context, endpoint: String, body: JSONObject, done: (JSONObject) -> Unit, failed: (String) -> Unit) {
    PostRequest(context, CleverTapHelper.getInstance(context).getBaseUrl(context) + endpoint, body).execute()
        .map { JSONObject(it) }
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe({ answer ->
            if (answer.optInt("error", 1) == 0) done(answer.optJSONObject("data") ?: JSONObject())
            else failed(answer.optString("message"))
        }, { failed(CheckoutTask.userMessage(context, it)) })
}
