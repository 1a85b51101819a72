package ecommerce.plobalapps.shopify.data.repository

import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.api.checkout.CheckoutRequests
import ecommerce.plobalapps.shopify.data.callback.ApiCallbacks
import ecommerce.plobalapps.shopify.data.config.ApiConfigProvider
import ecommerce.plobalapps.shopify.data.model.Checkout
import io.reactivex.android.schedulers.AndroidSchedulers

/** The checkout's calls to the Storefront API that answer through a callback. */
class CheckoutRepository(private val config: ApiConfigProvider, private val client: GraphClient) {

    /**
     * Completes the checkout with a tokenized payment (idempotencyKey is the one the payment
     * carries). The callback gets the paid checkout, or the shop's or the processor's error, on the main thread.
     */
    fun completeWithTokenizedPayment(checkoutId: ID, idempotencyKey: String, payment: Storefront.TokenizedPaymentInputV3,
                                     query: Storefront.CheckoutQueryDefinition, callback: ApiCallbacks.ResponseCallback<Checkout>) {
        CheckoutRequests.send(client, query, false, { root, payload ->
            root.checkoutCompleteWithTokenizedPaymentV3(checkoutId, payment, payload)
        }) { it.checkoutCompleteWithTokenizedPaymentV3 }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.onResponse(it) }, { callback.onError(it) })
    }
}
