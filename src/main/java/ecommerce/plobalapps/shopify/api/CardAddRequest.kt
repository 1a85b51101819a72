package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.os.Bundle
import android.os.Messenger
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.data.model.Checkout
import org.json.JSONObject
import plobalapps.android.baselib.listener.TaskListener
import java.util.UUID

/**
 * Pays the checkout's amount due by card: the card fields of the request (number, first_name,
 * last_name, month, year, verification_value) go to the card vault, whose session id pays the
 * checkout; billed to billingAddress, or to the checkout's shipping address. A card the vault refuses
 * fails with the vault's message.
 */
class CardAddRequest(what: Int, messenger: Messenger?, context: Context, private val bundle: Bundle,
                     private val billingAddress: Checkout.Address?, listener: TaskListener?) :
    CheckoutTask(what, messenger, context, bundle.getString("TAG"), listener) {

    fun addCard() {
        val checkout = sdkUtility.checkoutNew ?: return fail(context.getString(R.string.cart_validate_fail_message))
        val card = JSONObject()
        for (key in listOf("number", "first_name", "last_name", "month", "year", "verification_value")) card.put(key, bundle.getString(key))
        JsonObjectPostRequest(context, JSONObject().put("credit_card", card), VAULT_URL).execute()
            .subscribe({ session ->
                val payment = Storefront.CreditCardPaymentInputV2(
                    Storefront.MoneyInput(checkout.paymentDue, Storefront.CurrencyCode.fromGraphQl(checkout.currencyCode)),
                    UUID.randomUUID().toString(), mailingAddress(billingAddress ?: checkout.shippingAddress), session.getString("id"))
                update({ root, answer, id -> root.checkoutCompleteWithCreditCardV2(id, payment, answer) }, { it.checkoutCompleteWithCreditCardV2 })
            }, { fail(vaultRefusal(it) ?: userMessage(context, it)) })
    }

    /** The vault's refusal of the card, its answer's errors ({"errors": {"credit_card": "number is invalid"}}); null for another error. */
    private fun vaultRefusal(error: Throwable): String? = runCatching {
        val errors = JSONObject(error.message!!).getJSONObject("errors")
        errors.keys().asSequence().joinToString { errors.getString(it) }
    }.getOrNull()

    private fun mailingAddress(a: Checkout.Address?) = Storefront.MailingAddressInput().apply {
        if (a != null) {
            setAddress1(a.address1).setAddress2(a.address2).setCity(a.city).setCompany(a.company).setCountry(a.country)
                .setFirstName(a.firstName).setLastName(a.lastName).setPhone(a.phone).setProvince(a.province).setZip(a.zip)
        }
    }

    companion object {
        /** The shop's card vault: it takes the card and answers a session id to pay with. */
        const val VAULT_URL = "https://elb.deposit.shopifycs.com/sessions"
    }
}
