/*
 * send() adds the payload selection (the caller's checkout fields, user errors, and the payment's
 * readiness and error) to a mutation the caller builds. It then runs the mutation through call(),
 * and read() turns the chosen payload into a Checkout or an error. call() adapts a GraphCall
 * callback to a Single. The other helpers convert attribute maps to and from Storefront
 * attributes, and they split integrations into the note and the other attributes; the cart and
 * checkout request classes share these helpers.
 */
package ecommerce.plobalapps.shopify.api.checkout

import android.text.TextUtils
import com.shopify.buy3.GraphCall
import com.shopify.buy3.GraphClient
import com.shopify.buy3.GraphError
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.data.model.Checkout
import ecommerce.plobalapps.shopify.model.cart.CartLineItem
import io.reactivex.Single
import plobalapps.android.baselib.model.IntegrationsModel

/**
 * Sends one checkout mutation of the Storefront API and answers the checkout it returns, read
 * into data.model.Checkout. The errors carry the texts CheckoutCreator compares: GRAPH_QL_HTTP_FAIL
 * when no answer came, SHIPPING_NOT_FOUND when the address the mutation set has no shipping rate;
 * otherwise the shop's message (a user error, or the payment's error of a completion).
 */
object CheckoutRequests {
    /** The text of R.string.graph_ql_http_fail. */
    const val GRAPH_QL_HTTP_FAIL = "graph_ql_http_fail"
    /** The text of R.string.shipping_not_found_error. */
    const val SHIPPING_NOT_FOUND = "shipping_not_found_error"

    /**
     * build receives the root and the payload selection to pass to its mutation; payload picks
     * that mutation's field out of the answer.
     */
    @JvmStatic
    fun send(client: GraphClient, query: Storefront.CheckoutQueryDefinition, setsAddress: Boolean,
             build: (Storefront.MutationQuery, Storefront.CheckoutPayloadQueryDefinition) -> Unit,
             payload: (Storefront.Mutation) -> Storefront.CheckoutPayload?): Single<Checkout> =
        call(client.mutateGraph(Storefront.mutation { root ->
            build(root) { p -> p.checkout(query).checkoutUserErrors { it.field().message() }.payment { it.id().ready().errorMessage() } }
        })).map { read(it, payload, setsAddress) }

    /** The call's data, or its first GraphQL error's message, or GRAPH_QL_HTTP_FAIL when no answer came. */
    @JvmStatic
    fun <T : Any> call(call: GraphCall<T>): Single<T> = Single.create { emitter ->
        call.enqueue(object : GraphCall.Callback<T> {
            override fun onResponse(response: GraphResponse<T>) {
                val data = response.data()
                // Any reported error fails the Single even when data came back; when data is null
                // and no error is listed, the message is empty.
                if (response.hasErrors() || data == null) emitter.tryOnError(Throwable(response.errors().firstOrNull() ?: ""))
                else emitter.onSuccess(data)
            }

            // Every transport failure maps to GRAPH_QL_HTTP_FAIL; tryOnError does not throw once
            // the subscriber is gone.
            override fun onFailure(error: GraphError) {
                emitter.tryOnError(Throwable(GRAPH_QL_HTTP_FAIL))
            }
        })
    }

    private fun read(response: Storefront.Mutation, payload: (Storefront.Mutation) -> Storefront.CheckoutPayload?,
                     setsAddress: Boolean): Checkout {
        val answer = payload(response) ?: throw Throwable("")
        // The checks run in order: user error, then payment error, then the shipping-rate check;
        // the first one found wins.
        answer.checkoutUserErrors?.firstOrNull()?.let { throw Throwable(it.message) }
        answer.payment?.errorMessage?.let { throw Throwable(it) }
        val checkout = read(answer.checkout ?: throw Throwable(""))
        // Only for mutations that set an address: a checkout that needs shipping, has an address
        // and has an empty (not null) rate list fails. A null rate list passes.
        if (setsAddress && checkout.requiresShipping && checkout.shippingAddress != null
            && checkout.availableShippingRates?.isEmpty() == true) {
            throw Throwable(SHIPPING_NOT_FOUND)
        }
        return checkout
    }

    /**
     * Copies the answer field by field into a new Checkout, mapping the nested address, rates,
     * line items and gift cards to its own types.
     */
    @JvmStatic
    fun read(answer: Storefront.Checkout): Checkout = Checkout().apply {
        id = answer.id
        webUrl = answer.get("webUrl")
        currencyCode = answer.get("currencyCode")
        subtotalPrice = answer.get("subtotalPrice")
        totalTax = answer.get("totalTax")
        totalPrice = answer.get("totalPrice")
        paymentDue = answer.get("paymentDue")
        requiresShipping = answer.requiresShipping
        email = answer.get("email")
        note = answer.get("note")
        shippingAddress = answer.shippingAddress?.let { a ->
            Checkout.Address().apply {
                firstName = a.get("firstName"); lastName = a.get("lastName"); company = a.get("company")
                address1 = a.get("address1"); address2 = a.get("address2"); city = a.get("city")
                province = a.get("province"); country = a.get("country"); zip = a.get("zip"); phone = a.get("phone")
            }
        }
        shippingLine = answer.shippingLine?.let(::rate)
        // shippingCharge holds the same object as shippingLine.
        shippingCharge = shippingLine
        availableShippingRates = answer.availableShippingRates?.map(::rate)
        lineItems = answer.lineItems.map { item ->
            val variant = item.variant
            // The line's id is the variant's id, which lineItemInputs sends back as each input's
            // variant.
            CartLineItem(variant.get("id"), variant.productId, item.get("title"), variant.get("title"), item.quantity,
                null, variant.price, variant.compareAtPrice, attributes(item.customAttributes))
        }
        // Attributes keep the order the answer lists them in; a repeated key keeps its last value.
        customAttributes = HashMap(attributes(answer.customAttributes))
        appliedGiftCards = answer.appliedGiftCards.orEmpty().map { card ->
            Checkout.AppliedGiftCard().apply {
                id = card.get("id"); lastCharacters = card.get("lastCharacters")
                amountUsed = card.amountUsed; balance = card.balance
            }
        }
    }

    private fun rate(rate: Storefront.ShippingRate) = Checkout.ShippingCharge().apply {
        // The rate's handle is stored as its id.
        id = rate.get("handle"); title = rate.get("title"); price = rate.get("price")
    }

    private fun attributes(list: List<Storefront.Attribute>?): LinkedHashMap<String, String> =
        LinkedHashMap<String, String>().apply { list?.forEach { put(it.get("key"), it.get("value")) } }

    @JvmStatic
    fun attributeInputs(attributes: Map<String, String>?): List<Storefront.AttributeInput> =
        attributes.orEmpty().map { Storefront.AttributeInput(it.key, it.value) }

    /**
     * Each item's id becomes the variant ID of its input, with the item's own attributes attached.
     */
    fun lineItemInputs(items: List<CartLineItem>?): List<Storefront.CheckoutLineItemInput> =
        items.orEmpty().map { Storefront.CheckoutLineItemInput(it.quantity, ID(it.id)).setCustomAttributes(attributeInputs(it.attributes)) }

    /** The integrations' values as the checkout's note (the last non-empty "note") and attributes (type to value). */
    fun note(integrations: List<IntegrationsModel>?): String? =
        integrations.orEmpty().lastOrNull { it.type == "note" && !TextUtils.isEmpty(it.value) }?.value

    /**
     * Integrations override given attributes with the same key, e.g. {"a":"1"} plus an integration
     * of type "a" with value "2" gives {"a":"2"}.
     */
    fun attributes(attributes: Map<String, String>?, integrations: List<IntegrationsModel>?): Map<String, String> =
        LinkedHashMap(attributes.orEmpty()).apply {
            // Empty values and the "note" type are skipped here; note() reads the note instead.
            integrations.orEmpty().filter { it.type != "note" && !TextUtils.isEmpty(it.value) }.forEach { put(it.type, it.value) }
        }
}
