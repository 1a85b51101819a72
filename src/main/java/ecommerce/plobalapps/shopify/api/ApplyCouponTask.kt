package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.os.Bundle
import android.os.Messenger
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.discount.DiscountCodeValidator
import ecommerce.plobalapps.shopify.model.cart.CartResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import plobalapps.android.baselib.listener.TaskListener
import plobalapps.android.baselib.utils.AppConfig

/**
 * Applies the coupon of R.string.tag_code to the checkout, or, before there is one, checks it
 * against the shop's discount codes; either way it is kept (AppConfig.couponCode) for the
 * checkouts to come.
 */
class ApplyCouponTask(what: Int, messenger: Messenger?, context: Context, private val bundle: Bundle, listener: TaskListener?) :
    CheckoutTask(what, messenger, context, bundle.getString("TAG"), listener) {

    fun start() {
        val code = bundle.getString(context.getString(R.string.tag_code)) ?: ""
        if (sdkUtility.checkoutNew != null) {
            update({ root, answer, id -> root.checkoutDiscountCodeApplyV2(code, id, answer) }, { it.checkoutDiscountCodeApplyV2 }) { keep(code) }
            return
        }
        DiscountCodeValidator(context, code).queryPriceRules().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ keep(code); reply(true, Bundle(), it) }, { fail(userMessage(context, it)) })
    }

    fun apply() = start()

    private fun keep(code: String) {
        AppConfig.couponCode = code
        CartResponse.currentDiscount = CartResponse.DiscountCode(code, true)
    }
}
