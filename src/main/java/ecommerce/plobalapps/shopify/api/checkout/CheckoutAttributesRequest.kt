/*
 * Builds one CheckoutAttributesUpdateV2 input and sends it through CheckoutRequests.send, which
 * reads back the checkout; setsAddress is false, so no shipping-rate check runs.
 */
package ecommerce.plobalapps.shopify.api.checkout

import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.data.model.Checkout
import io.reactivex.Single
import plobalapps.android.baselib.model.IntegrationsModel

/**
 * Updates the checkout checkoutId: its custom attributes ("orderCustom"), its note from the
 * integrations ("note"), or both ("ON").
 */
class CheckoutAttributesRequest(private val client: GraphClient) {
    fun execute(query: Storefront.CheckoutQueryDefinition, attributes: HashMap<String, String>?, checkoutId: String,
                integrations: ArrayList<IntegrationsModel>?, type: String): Single<Checkout> {
        val input = Storefront.CheckoutAttributesUpdateV2Input()
        // Any type other than "note" (case ignored) sets the attributes, so "ON" sets both; the
        // attributes are the given map merged with the non-note integrations.
        if (!type.equals("note", true)) {
            input.setCustomAttributes(CheckoutRequests.attributeInputs(CheckoutRequests.attributes(attributes, integrations)))
        }
        // A missing integrations note is sent as an empty string.
        if (!type.equals("orderCustom", true)) input.setNote(CheckoutRequests.note(integrations) ?: "")
        return CheckoutRequests.send(client, query, false, { root, payload ->
            root.checkoutAttributesUpdateV2(ID(checkoutId), input, payload)
        }) { it.checkoutAttributesUpdateV2 }
    }
}
