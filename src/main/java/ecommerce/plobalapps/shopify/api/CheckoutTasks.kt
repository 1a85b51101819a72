package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.text.TextUtils
import com.google.gson.Gson
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.api.checkout.CheckoutRequests
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.data.model.Checkout
import ecommerce.plobalapps.shopify.data.query.CheckoutQuery
import ecommerce.plobalapps.shopify.discount.DiscountCodeValidator
import ecommerce.plobalapps.shopify.model.cart.CartResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONObject
import plobalapps.android.baselib.listener.TaskListener
import plobalapps.android.baselib.network.NetworkUtility
import plobalapps.android.baselib.utils.AppConfig
import java.util.UUID

/**
 * A change of the current checkout (SDKUtility.getCheckoutNew()) by one Storefront mutation; the
 * changed checkout is saved. The outcome goes to listener (the checkout, or the error text) or,
 * without one, to messenger under what: the checkout's order details with REQUEST_STATUS and the
 * request's TAG, and the error text under R.string.message on failure.
 */
abstract class CheckoutTask(private val what: Int, private val messenger: Messenger?, protected val context: Context,
                            protected val tag: String?, private val listener: TaskListener?) {
    protected val sdkUtility: SDKUtility = SDKUtility.getInstance(context)

    protected fun update(build: (Storefront.MutationQuery, Storefront.CheckoutPayloadQueryDefinition, ID) -> Unit,
                         payload: (Storefront.Mutation) -> Storefront.CheckoutPayload?, saved: () -> Unit = {}) {
        val checkout = sdkUtility.checkoutNew ?: return fail(context.getString(R.string.cart_validate_fail_message))
        CheckoutRequests.send(SDKUtility.getNoCacheGraphClient(), CheckoutQuery(), false,
            { root, answer -> build(root, answer, ID(checkout.id)) }, payload)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sdkUtility.checkoutNew = it; saved(); reply(true, sdkUtility.orderDetailsFromCheckOut, it) },
                { fail(userMessage(context, it)) })
    }

    protected fun reply(status: Boolean, data: Bundle, result: Any) {
        if (listener != null) {
            if (status) listener.onTaskCompleted(result) else listener.onTaskFailed(result)
            return
        }
        data.putBoolean("REQUEST_STATUS", status)
        data.putString("TAG", tag)
        messenger?.send(Message.obtain(null, what).apply { setData(data) })
    }

    protected fun fail(message: String) =
        reply(false, Bundle().apply { putString(context.getString(R.string.message), message) }, message)

    companion object {
        /** The text shown for an error: check_internet or unexpected_error for a failed call or no text, else the error's own. */
        @JvmStatic
        fun userMessage(context: Context, error: Throwable): String {
            val message = error.message
            return when {
                message == CheckoutRequests.GRAPH_QL_HTTP_FAIL && !NetworkUtility.getInstance(context).isConnected ->
                    context.getString(R.string.check_internet)
                TextUtils.isEmpty(message) || message == CheckoutRequests.GRAPH_QL_HTTP_FAIL -> context.getString(R.string.unexpected_error)
                else -> message!!
            }
        }
    }
}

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

/** Takes the kept coupon off the checkout, if there is one, and forgets it. */
class RemoveCouponTask(what: Int, messenger: Messenger?, context: Context, bundle: Bundle, listener: TaskListener?) :
    CheckoutTask(what, messenger, context, bundle.getString("TAG"), listener) {

    fun start() {
        AppConfig.couponCode = ""
        CartResponse.currentDiscount = null
        if (sdkUtility.checkoutNew == null) return reply(true, Bundle(), "")
        update({ root, answer, id -> root.checkoutDiscountCodeRemove(id, answer) }, { it.checkoutDiscountCodeRemove })
    }
}

/** Applies the gift card whose code is under R.string.tag_code to the checkout. */
class ApplyGiftCardTask(what: Int, messenger: Messenger?, context: Context, private val bundle: Bundle, listener: TaskListener?) :
    CheckoutTask(what, messenger, context, bundle.getString("TAG"), listener) {

    fun start() {
        val code = bundle.getString(context.getString(R.string.tag_code)) ?: ""
        update({ root, answer, id -> root.checkoutGiftCardsAppend(listOf(code), id, answer) }, { it.checkoutGiftCardsAppend })
    }
}

/** Takes the applied gift card whose id is under R.string.tag_code off the checkout. */
class RemoveGiftCardTask(what: Int, messenger: Messenger?, context: Context, private val bundle: Bundle, listener: TaskListener?) :
    CheckoutTask(what, messenger, context, bundle.getString("TAG"), listener) {

    fun start() {
        val cardId = ID(bundle.getString(context.getString(R.string.tag_code)) ?: "")
        update({ root, answer, id -> root.checkoutGiftCardRemoveV2(cardId, id, answer) }, { it.checkoutGiftCardRemoveV2 })
    }
}

/**
 * The checkout's shipping: with a charge, chooses that rate (its id is the rate's handle);
 * without, lists the rates the shop offers for the checkout's address (R.string.list, the
 * rates as Gson text), with the order details given.
 */
class ShippingChargeTask private constructor(what: Int, messenger: Messenger?, context: Context, tag: String?,
                                             private val orderDetails: Bundle?, private val charge: Checkout.ShippingCharge?,
                                             listener: TaskListener?) : CheckoutTask(what, messenger, context, tag, listener) {

    constructor(what: Int, messenger: Messenger?, context: Context, tag: String?, orderDetails: Bundle, listener: TaskListener?) :
            this(what, messenger, context, tag, orderDetails, null, listener)

    constructor(what: Int, messenger: Messenger?, context: Context, tag: String?, charge: Checkout.ShippingCharge, listener: TaskListener?) :
            this(what, messenger, context, tag, null, charge, listener)

    fun start() {
        if (charge != null) {
            update({ root, answer, id -> root.checkoutShippingLineUpdate(id, charge.id, answer) }, { it.checkoutShippingLineUpdate })
            return
        }
        val rates = sdkUtility.checkoutNew?.availableShippingRates.orEmpty()
        val data = Bundle(orderDetails)
        data.putString(context.getString(R.string.list), Gson().toJson(rates))
        reply(rates.isNotEmpty(), data, rates)
    }
}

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
                    Storefront.MoneyInput(checkout.m, Storefront.CurrencyCode.fromGraphQl(checkout.currencyCode)),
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
