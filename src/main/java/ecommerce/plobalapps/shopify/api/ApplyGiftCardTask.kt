/*
 * Appends one gift card code to the current checkout through CheckoutTask.update. A missing code
 * becomes an empty string, which is still sent.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.os.Bundle
import android.os.Messenger
import ecommerce.plobalapps.shopify.R
import plobalapps.android.baselib.listener.TaskListener

/** Applies the gift card whose code is under R.string.tag_code to the checkout. */
class ApplyGiftCardTask(what: Int, messenger: Messenger?, context: Context, private val bundle: Bundle, listener: TaskListener?) :
    CheckoutTask(what, messenger, context, bundle.getString("TAG"), listener) {

    fun start() {
        val code = bundle.getString(context.getString(R.string.tag_code)) ?: ""
        // The code is sent as a one-element list in the checkoutGiftCardsAppend mutation.
        update({ root, answer, id -> root.checkoutGiftCardsAppend(listOf(code), id, answer) }, { it.checkoutGiftCardsAppend })
    }
}
