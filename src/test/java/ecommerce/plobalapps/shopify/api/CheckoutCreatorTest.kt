/*
 * Builds a checkout for two of variant 10011 and then updates it through a local helper. Each test
 * starts from a shop session with that single line in SDKUtility.CartLineItemList.
 * Replies.createCheckout makes the checkout, and the tests read it back through SDKUtility's
 * checkoutNew. The helper waits on a TaskStatusCallback rather than a messenger, and its result is
 * "done" or the error object.
 */
package ecommerce.plobalapps.shopify.api

import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.api.Replies.Companion.address
import ecommerce.plobalapps.shopify.api.Replies.Companion.context
import ecommerce.plobalapps.shopify.api.Replies.Companion.createCheckout
import ecommerce.plobalapps.shopify.api.Replies.Companion.line
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plobalapps.android.baselib.callbacks.TaskStatusCallback
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.utils.AppConfig

/** CheckoutCreator against the Storefront checkout of stubs/server (data "products", "shipping_zones", "discount_codes"). */
@RunWith(RobolectricTestRunner::class)
class CheckoutCreatorTest {
    /**
     * This is read afresh on each access, so every assertion sees the checkout that the last
     * create or update left in SDKUtility.
     */
    private val checkout get() = SDKUtility.getInstance(context).checkoutNew

    @Before
    fun session() {
        Replies.shopSession()
        SDKUtility.CartLineItemList = listOf(line("10011", 2))
    }

    /** Updates the checkout as CheckoutSyncer does (kind Y, N, ON, ...); what the callback got. */
    private fun update(kind: String, attributes: HashMap<String, String>? = null, note: String? = null, country: String = "India"): Any {
        // The outcome stays null until a callback runs, and TestSession.until keeps polling while
        // it is null.
        var outcome: Any? = null
        // A note is sent as one integration of type note; with no note the list is null.
        val integrations = note?.let { arrayListOf(IntegrationsModel().apply { type = "note"; value = it }) }
        // Code -1 and a null messenger mean the result arrives only through the callback; the
        // current checkout's id is passed, so checkoutNew must already exist.
        CheckoutCreator(-1, null, context, address(country), "", integrations, attributes, checkout!!.id, kind,
            object : TaskStatusCallback {
                override fun onTaskCompleted(result: Any?) { outcome = "done" }
                override fun onTaskFailed(error: Any?) { outcome = error }
            }).createCheckout()
        return TestSession.until { outcome }
    }

    @Test
    fun createsTheCheckoutOfTheValidatedLines() {
        val reply = createCheckout()
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertTrue(reply.getBoolean(context.getString(R.string.shipping_charge_req)))
        assertEquals("asha@example.com", checkout!!.email)
        // The subtotal is 2 × 499.00 = 998.00 and the tax is 179.64, 18% of 998.00, which gives a
        // total of 1177.64.
        assertEquals(listOf("998.00", "179.64", "1177.64"), listOf(checkout!!.subtotalPrice, checkout!!.totalTax, checkout!!.totalPrice))
        assertEquals(listOf("standard", "express"), checkout!!.availableShippingRates.map { it.id })
    }

    @Test
    fun updatesTheLinesTheAddressAndTheNoteWithAttributes() {
        createCheckout()
        SDKUtility.CartLineItemList = listOf(line("10051", 1))
        assertEquals("done", update("Y"))
        assertEquals(listOf("Leather Wallet" to 1), checkout!!.lineItems.map { it.productTitle to it.quantity })
        assertEquals("done", update("N", country = "United States"))
        assertEquals("United States", checkout!!.shippingAddress.country)
        // With the United States address, only one rate is offered, priced 900.00.
        assertEquals(listOf("900.00"), checkout!!.availableShippingRates.map { it.price })
        assertEquals("done", update("ON", hashMapOf("gift_wrap" to "yes"), "Leave at the door"))
        assertEquals("Leave at the door", checkout!!.note)
        assertEquals(mapOf("gift_wrap" to "yes"), checkout!!.customAttributes)
        SDKUtility.CartLineItemList = listOf(line("10012", 5))
        // Five of variant 10012 fail, and the failure callback's error is a String starting with
        // Not enough items available.
        assertTrue((update("Y") as String).startsWith("Not enough items available"))
    }

    @Test
    fun anAddressWithoutShippingRatesGetsACheckoutWithoutShipping() {
        assertTrue(createCheckout("United Kingdom").getBoolean("REQUEST_STATUS"))
        assertTrue(checkout!!.requiresShipping)
        assertNull(checkout!!.availableShippingRates)
        // The expected total is 1177.64 − 179.64 = 998.00, which is the subtotal alone.
        assertEquals("1177.64".toBigDecimal() - "179.64".toBigDecimal(), checkout!!.totalPrice.toBigDecimal())
    }

    @Test
    fun aKeptCouponIsAppliedToTheNewCheckout() {
        // The coupon is kept in AppConfig before the checkout is made, so createCheckout already
        // finds it.
        AppConfig.couponCode = "SAVE10"
        assertTrue(createCheckout().getBoolean("REQUEST_STATUS"))
        // 998.00 less 99.80 (10%) is 898.20, and adding 18% tax of 161.68 gives 1059.88.
        assertEquals("1059.88", checkout!!.totalPrice)
    }
}
