/*
 * Clears the stored coupon and current discount first, then has CheckoutTask.update run the
 * discount-removal mutation on the current checkout.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.os.Bundle
import android.os.Messenger
import ecommerce.plobalapps.shopify.model.cart.CartResponse
import plobalapps.android.baselib.listener.TaskListener
import plobalapps.android.baselib.utils.AppConfig

/** Takes the kept coupon off the checkout, if there is one, and forgets it. */
class RemoveCouponTask(what: Int, messenger: Messenger?, context: Context, bundle: Bundle, listener: TaskListener?) :
    CheckoutTask(what, messenger, context, bundle.getString("TAG"), listener) {

    fun start() {
        AppConfig.couponCode = ""
        CartResponse.currentDiscount = null
        // With no checkout, nothing is sent and the reply is a success with an empty bundle,
        // because the coupon is already cleared locally.
        if (sdkUtility.checkoutNew == null) return reply(true, Bundle(), "")
        update({ root, answer, id -> root.checkoutDiscountCodeRemove(id, answer) }, { it.checkoutDiscountCodeRemove })
    }
}
