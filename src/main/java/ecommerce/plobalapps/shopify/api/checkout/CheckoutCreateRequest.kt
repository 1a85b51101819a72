/*
 * Assembles a CheckoutCreateInput from the line items, shipping address, attributes and note, then
 * sends it through CheckoutRequests.send with setsAddress true. A checkout that needs shipping and
 * has no rate for the address therefore fails with SHIPPING_NOT_FOUND.
 */
package ecommerce.plobalapps.shopify.api.checkout

import android.content.Context
import android.text.TextUtils
import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.data.model.Checkout
import ecommerce.plobalapps.shopify.model.cart.CartLineItem
import io.reactivex.Single
import plobalapps.android.baselib.model.IntegrationsModel

/** Creates a checkout of the line items, for the email and shipping address, with the attributes and the integrations' note. */
class CheckoutCreateRequest(private val client: GraphClient) {
    fun execute(query: Storefront.CheckoutQueryDefinition, lineItems: List<CartLineItem>?, address: Storefront.MailingAddressInput,
                email: String?, integrations: ArrayList<IntegrationsModel>?, attributes: HashMap<String, String>?,
                context: Context?): Single<Checkout> {
        val input = Storefront.CheckoutCreateInput().setLineItems(CheckoutRequests.lineItemInputs(lineItems))
            .setShippingAddress(address)
            .setCustomAttributes(CheckoutRequests.attributeInputs(CheckoutRequests.attributes(attributes, integrations)))
        // A null or empty email is left unset.
        if (!TextUtils.isEmpty(email)) input.setEmail(email)
        // The note is set only when some integration of type "note" has a value.
        CheckoutRequests.note(integrations)?.let { input.setNote(it) }
        return CheckoutRequests.send(client, query, true, { root, payload -> root.checkoutCreate(input, payload) }) { it.checkoutCreate }
    }
}
