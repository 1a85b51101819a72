/*
 * Each test starts with a shop session and a fresh checkout for two of variant 10011, then runs
 * one task at a time through reply. reply hands the task the messenger of a Replies instance, lets
 * the test start it, and returns what await gives. Tasks take their input from a Bundle built by
 * request: a TAG, an optional code under the tag_code key and any card fields. The assertions then
 * compare that answer with the checkout SDKUtility holds afterwards.
 */
package ecommerce.plobalapps.shopify.api

import android.os.Bundle
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.api.Replies.Companion.context
import ecommerce.plobalapps.shopify.api.Replies.Companion.item
import ecommerce.plobalapps.shopify.api.Replies.Companion.line
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.data.model.Checkout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plobalapps.android.baselib.utils.AppSession

/** The shipping, gift card, coupon, card and cart-list tasks against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTasksTest {
    private val checkout get() = SDKUtility.getInstance(context).checkoutNew!!
    private val message get() = context.getString(R.string.message)

    @Before
    fun checkout() {
        Replies.shopSession()
        SDKUtility.CartLineItemList = listOf(line("10011", 2))
        Replies.createCheckout()
    }

    /**
     * A null code is still put under the tag_code key, and each card entry becomes a string extra
     * under its own key.
     */
    private fun request(code: String? = null, card: Map<String, String> = emptyMap()) = Bundle().apply {
        putString("TAG", "tag")
        putString(context.getString(R.string.tag_code), code)
        card.forEach { (key, value) -> putString(key, value) }
    }

    private fun reply(start: (Replies) -> Unit) = Replies().run { start(this); await() }

    @Test
    fun shippingGiftCardsAndCouponsChangeWhatIsDue() {
        val rates = reply { ShippingChargeTask(44, it.messenger, context, "list", Bundle(), null).start() }
        assertTrue(rates.getString(context.getString(R.string.list))!!.contains("\"id\":\"express\""))
        val express = Checkout.ShippingCharge().apply { id = "express" }
        assertTrue(reply { ShippingChargeTask(44, it.messenger, context, "set", express, null).start() }.getBoolean("REQUEST_STATUS"))
        // Choosing express raises the total from 1177.64 by 150.00 to 1327.64.
        assertEquals("1327.64", checkout.totalPrice)
        assertTrue(reply { ApplyGiftCardTask(45, it.messenger, context, request("GIFT-CARD-0500"), null).start() }.getBoolean("REQUEST_STATUS"))
        // The gift card lowers what is due rather than the total: 1327.64 − 500.00 = 827.64.
        assertEquals("827.64", checkout.paymentDue)
        val spent = reply { ApplyGiftCardTask(45, it.messenger, context, request("GIFT-CARD-USED"), null).start() }
        assertEquals("Gift card code is invalid", spent.getString(message))
        val belowMinimum = reply { ApplyCouponTask(35, it.messenger, context, request("FLAT200"), null).start() }
        assertFalse(belowMinimum.getBoolean("REQUEST_STATUS"))
        // The refused coupon leaves the total where the express rate put it.
        assertEquals("1327.64", checkout.totalPrice)
    }

    @Test
    fun aCardPaymentIsDeclined() {
        val card = mapOf("number" to "4242424242424242", "first_name" to "Asha", "last_name" to "Rao", "month" to "12",
            "year" to "2099", "verification_value" to "123")
        val declined = reply { CardAddRequest(46, it.messenger, context, request(card = card), null, null).addCard() }
        assertEquals("Your card was declined.", declined.getString(message))
        // A declined card leaves paymentDue equal to the total.
        assertEquals(checkout.totalPrice, checkout.paymentDue)
    }

    @Test
    fun theCartListCarriesTheShopsStock() {
        // The cart holds two items of product 1001, and the task gets their variant ids as one
        // comma-separated string.
        AppSession.getInstance(context).setCartItems(arrayListOf(item("1001", "10012", 1), item("1001", "10013", 1)))
        val list = reply { CartSyncTask(9, it.messenger, context, "10012,10013").sendRequest() }
        assertTrue(list.getString("CheckoutUrl")!!.startsWith("https://shop.example/cart/c/"))
        val items = list.getParcelableArrayList<plobalapps.android.baselib.model.ShoppingCartItem>(context.getString(R.string.list))!!
        assertEquals(2, items.size)
        assertEquals(2, SDKUtility.getInstance(context).cart.entries.size)
        // The second cart entry is reported out of stock.
        assertFalse(SDKUtility.getInstance(context).cart.entries[1].inStock)
    }
}
