/*
 * Builds the gift card's ID from the request bundle and runs the removal through
 * CheckoutTask.update, which supplies the checkout id.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.os.Bundle
import android.os.Messenger
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.R
import plobalapps.android.baselib.listener.TaskListener

/** Takes the applied gift card whose id is under R.string.tag_code off the checkout. */
class RemoveGiftCardTask(what: Int, messenger: Messenger?, context: Context, private val bundle: Bundle, listener: TaskListener?) :
    CheckoutTask(what, messenger, context, bundle.getString("TAG"), listener) {

    fun start() {
        // A missing code gives an ID of "", and the mutation is still sent.
        val cardId = ID(bundle.getString(context.getString(R.string.tag_code)) ?: "")
        update({ root, answer, id -> root.checkoutGiftCardRemoveV2(cardId, id, answer) }, { it.checkoutGiftCardRemoveV2 })
    }
}
