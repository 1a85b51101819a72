package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.api.checkout.CheckoutRequests
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.json.JSONObject
import plobalapps.android.baselib.listener.TaskListener
import plobalapps.android.baselib.model.IntegrationsModel

/**
 * Hands the current checkout to the app backend (web-order) for the web checkout, with the
 * email, the order attributes and the integrations' note; replies REQUEST_STATUS true with the
 * checkout's web URL as "TAG", or false with the error under R.string.message.
 */
class WebviewOrderTask(private val what: Int, private val messenger: Messenger?, private val context: Context,
                       private val integrations: ArrayList<IntegrationsModel>?, private val orderAttributes: HashMap<String, String>?,
                       private val email: String?, private val listener: TaskListener?) {

    fun execute() {
        val body = JSONObject().put("checkout_id", SDKUtility.getInstance(context).checkoutNew?.id ?: "").put("email", email ?: "")
            .put("note", CheckoutRequests.note(integrations) ?: "")
            .put("attributes", JSONObject(CheckoutRequests.attributes(orderAttributes, integrations)))
        postToBackend(context, "web-order", body, { reply(true, "TAG", it.getString("web_url")) },
            { reply(false, context.getString(R.string.message), it) })
    }

    private fun reply(status: Boolean, key: String, text: String) {
        if (listener != null) {
            if (status) listener.onTaskCompleted(text) else listener.onTaskFailed(text)
            return
        }
        val data = Bundle()
        data.putBoolean("REQUEST_STATUS", status)
        data.putString(key, text)
        messenger?.send(Message.obtain(null, what).apply { setData(data) })
    }
}
