/*
 * Sends checkoutShippingAddressUpdateV2 for the given checkout through CheckoutRequests.send.
 */
package ecommerce.plobalapps.shopify.api.checkout

import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.data.model.Checkout
import io.reactivex.Single

/** Sets the shipping address of the checkout checkoutId. */
class CheckoutDiscountRequest(private val client: GraphClient) {
    /**
     * setsAddress is true, so a checkout that needs shipping and has no rates for the new address
     * fails with SHIPPING_NOT_FOUND.
     */
    fun execute(query: Storefront.CheckoutQueryDefinition, address: Storefront.MailingAddressInput, checkoutId: String): Single<Checkout> =
        CheckoutRequests.send(client, query, true, { root, payload ->
            root.checkoutShippingAddressUpdateV2(address, ID(checkoutId), payload)
        }) { it.checkoutShippingAddressUpdateV2 }
}
