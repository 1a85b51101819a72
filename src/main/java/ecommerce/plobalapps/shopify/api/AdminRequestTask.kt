package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.json.JSONObject
import plobalapps.android.baselib.listener.TaskListener

/**
 * Asks the app backend (admin-request) whether the checkout (checkoutId, or the current one) has
 * become an order. withResult: the reply carries config (R.string.config, as text) with the
 * payment result's title and message added (payment_success and title_thank_you, or the
 * backend's message and title_payment_fail). Otherwise the reply is REQUEST_STATUS (paid or not)
 * with the "orderId". A listener gets the backend's answer, or the text of why there is no order.
 */
class AdminRequestTask(private val what: Int, private val messenger: Messenger?, private val context: Context,
                       private val config: JSONObject?, private val withResult: Boolean, private val checkoutId: String?,
                       private val listener: TaskListener?) {

    fun start() = execute()

    fun execute() {
        val id = if (checkoutId.isNullOrEmpty()) SDKUtility.getInstance(context).checkoutNew?.id else checkoutId
        postToBackend(context, "admin-request", JSONObject().put("checkout_id", id ?: ""),
            { answer -> done(answer.optBoolean("completed"), answer, answer.optString("message")) },
            { done(false, null, it) })
    }

    private fun done(paid: Boolean, answer: JSONObject?, message: String) {
        if (listener != null) {
            if (paid) listener.onTaskCompleted(answer) else listener.onTaskFailed(message)
            return
        }
        val data = Bundle()
        if (withResult) {
            val result = config ?: JSONObject()
            result.put(context.getString(R.string.title), context.getString(if (paid) R.string.title_thank_you else R.string.title_payment_fail))
            result.put(context.getString(R.string.message), if (paid) context.getString(R.string.payment_success) else message)
            data.putBoolean("REQUEST_STATUS", true)
            data.putString("TAG", context.getString(R.string.config))
            data.putString(context.getString(R.string.config), result.toString())
        } else {
            data.putBoolean("REQUEST_STATUS", paid)
            data.putString("ID", context.getString(R.string.tag_admin))
            data.putString("orderId", answer?.optString("order_id") ?: "")
        }
        messenger?.send(Message.obtain(null, what).apply { setData(data) })
    }
}
