package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.os.Bundle
import android.os.Messenger
import com.google.gson.Gson
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.data.model.Checkout
import plobalapps.android.baselib.listener.TaskListener

/**
 * The checkout's shipping: with a charge, chooses that rate (its id is the rate's handle);
 * without, lists the rates the shop offers for the checkout's address (R.string.list, the
 * rates as Gson text), with the order details given.
 */
class ShippingChargeTask private constructor(what: Int, messenger: Messenger?, context: Context, tag: String?,
                                             private val orderDetails: Bundle?, private val charge: Checkout.ShippingCharge?,
                                             listener: TaskListener?) : CheckoutTask(what, messenger, context, tag, listener) {

    constructor(what: Int, messenger: Messenger?, context: Context, tag: String?, orderDetails: Bundle, listener: TaskListener?) :
            this(what, messenger, context, tag, orderDetails, null, listener)

    constructor(what: Int, messenger: Messenger?, context: Context, tag: String?, charge: Checkout.ShippingCharge, listener: TaskListener?) :
            this(what, messenger, context, tag, null, charge, listener)

    fun start() {
        if (charge != null) {
            update({ root, answer, id -> root.checkoutShippingLineUpdate(id, charge.id, answer) }, { it.checkoutShippingLineUpdate })
            return
        }
        val rates = sdkUtility.checkoutNew?.availableShippingRates.orEmpty()
        val data = Bundle(orderDetails)
        data.putString(context.getString(R.string.list), Gson().toJson(rates))
        reply(rates.isNotEmpty(), data, rates)
    }
}
