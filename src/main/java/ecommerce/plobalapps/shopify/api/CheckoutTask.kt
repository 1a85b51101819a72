package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.text.TextUtils
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.api.checkout.CheckoutRequests
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.data.query.CheckoutQuery
import io.reactivex.android.schedulers.AndroidSchedulers
import plobalapps.android.baselib.listener.TaskListener
import plobalapps.android.baselib.network.NetworkUtility

/**
 * A change of the current checkout (SDKUtility.getCheckoutNew()) by one Storefront mutation; the
 * changed checkout is saved. The outcome goes to listener (the checkout, or the error text) or,
 * without one, to messenger under what: the checkout's order details with REQUEST_STATUS and the
 * request's TAG, and the error text under R.string.message on failure.
 */
abstract class CheckoutTask(private val what: Int, private val messenger: Messenger?, protected val context: Context,
                            protected val tag: String?, private val listener: TaskListener?) {
    protected val sdkUtility: SDKUtility = SDKUtility.getInstance(context)

    protected fun update(build: (Storefront.MutationQuery, Storefront.CheckoutPayloadQueryDefinition, ID) -> Unit,
                         payload: (Storefront.Mutation) -> Storefront.CheckoutPayload?, saved: () -> Unit = {}) {
        val checkout = sdkUtility.checkoutNew ?: return fail(context.getString(R.string.cart_validate_fail_message))
        CheckoutRequests.send(SDKUtility.getNoCacheGraphClient(), CheckoutQuery(), false,
            { root, answer -> build(root, answer, ID(checkout.id)) }, payload)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sdkUtility.checkoutNew = it; saved(); reply(true, sdkUtility.orderDetailsFromCheckOut, it) },
                { fail(userMessage(context, it)) })
    }

    protected fun reply(status: Boolean, data: Bundle, result: Any) {
        if (listener != null) {
            if (status) listener.onTaskCompleted(result) else listener.onTaskFailed(result)
            return
        }
        data.putBoolean("REQUEST_STATUS", status)
        data.putString("TAG", tag)
        messenger?.send(Message.obtain(null, what).apply { setData(data) })
    }

    protected fun fail(message: String) =
        reply(false, Bundle().apply { putString(context.getString(R.string.message), message) }, message)

    companion object {
        /** The text shown for an error: check_internet or unexpected_error for a failed call or no text, else the error's own. */
        @JvmStatic
        fun userMessage(context: Context, error: Throwable): String {
            val message = error.message
            return when {
                message == CheckoutRequests.GRAPH_QL_HTTP_FAIL && !NetworkUtility.getInstance(context).isConnected ->
                    context.getString(R.string.check_internet)
                TextUtils.isEmpty(message) || message == CheckoutRequests.GRAPH_QL_HTTP_FAIL -> context.getString(R.string.unexpected_error)
                else -> message!!
            }
        }
    }
}
