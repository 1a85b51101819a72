/*
 * Sends checkoutLineItemsReplace through CheckoutRequests.send and answers the checkout read back.
 */
package ecommerce.plobalapps.shopify.api.checkout

import com.shopify.buy3.GraphClient
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.data.model.Checkout
import ecommerce.plobalapps.shopify.data.query.CheckoutQuery
import ecommerce.plobalapps.shopify.model.cart.CartLineItem
import io.reactivex.Single

/** Replaces the line items of the checkout checkoutId with lineItems. */
class LineItemsDiscountRequest(private val client: GraphClient) {
    /**
     * The field selection is always a fresh CheckoutQuery rather than one from the caller, and
     * setsAddress is false, so no shipping-rate check runs.
     */
    fun execute(lineItems: List<CartLineItem>?, checkoutId: String): Single<Checkout> =
        CheckoutRequests.send(client, CheckoutQuery(), false, { root, payload ->
            root.checkoutLineItemsReplace(CheckoutRequests.lineItemInputs(lineItems), ID(checkoutId), payload)
        }) { it.checkoutLineItemsReplace }
}
