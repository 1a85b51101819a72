/*
 * Each test logs in a customer, puts one of variant 10051 in the cart and creates a checkout under
 * the login tag. It then pays through pay, which runs GooglePayCheckout with code 58 and a TAG of
 * add and returns the awaited reply. With no prior approval the payment is declined. The last test
 * applies a 100.00 gift card, asks the processor to approve, pays, and then checks the order
 * summary and the customer's order list.
 */
package ecommerce.plobalapps.shopify.api

import android.os.Bundle
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.api.Replies.Companion.context
import ecommerce.plobalapps.shopify.api.Replies.Companion.line
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.common.SDKUtility
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plobalapps.android.baselib.model.OrderDetailsItemModel

/**
 * GooglePayCheckout against stubs/server, whose payment processor declines unless the test's own
 * POST to https://elb.deposit.shopifycs.com/processor/approve-next has it approve the next payment.
 */
@RunWith(RobolectricTestRunner::class)
class GooglePayCheckoutTest {
    private val checkout get() = SDKUtility.getInstance(context).checkoutNew!!

    @Before
    fun checkout() {
        Replies.shopSession()
        // The login's reply is awaited so that the customer is set before the checkout is made.
        Replies().run { NativeLoginTask(8, messenger, context, "kiran@example.com", "kiran-secret-4", null).execute(); await() }
        SDKUtility.CartLineItemList = listOf(line("10051", 1))
        Replies.createCheckout(tag = context.getString(R.string.login))
    }

    private fun pay() = Replies().run {
        GooglePayCheckout(58, messenger, context, Bundle().apply { putString("TAG", "add") }).submitGooglePay()
        await()
    }

    @Test
    fun aPaymentIsDeclinedAndTheCheckoutStaysUnpaid() {
        val reply = pay()
        assertFalse(reply.getBoolean("REQUEST_STATUS"))
        assertEquals("Your card was declined.", reply.getString(context.getString(R.string.tag_error_message)))
        assertEquals(checkout.totalPrice, checkout.paymentDue)
    }

    @Test
    fun aCheckoutWithoutAShippingAddressIsAnsweredWithAnError() {
        // Removing the address from the held checkout object makes the task answer with failure.
        checkout.shippingAddress = null
        assertFalse(pay().getBoolean("REQUEST_STATUS"))
    }

    @Test
    fun aPaymentTheProcessorApprovesPaysWhatIsDueAfterTheGiftCard() {
        val giftCard = Bundle().apply { putString("TAG", "tag"); putString(context.getString(R.string.tag_code), "GIFT-CARD-0100") }
        assertTrue(Replies().run { ApplyGiftCardTask(45, messenger, context, giftCard, null).start(); await() }.getBoolean("REQUEST_STATUS"))
        val approve = Request.Builder().url("https://elb.deposit.shopifycs.com/processor/approve-next")
            .post(RequestBody.create(MediaType.parse("application/json"), "")).build()
        assertTrue(OkHttpClient().newCall(approve).execute().isSuccessful)
        assertTrue(pay().getBoolean("REQUEST_STATUS"))
        // After the gift card and the approved payment, nothing remains due.
        assertEquals("0.00", checkout.paymentDue)
        // The paid checkout's summary: the gift-card row is what the card paid.
        val rows = SDKUtility.getInstance(context).orderDetailsFromCheckOut
            .getParcelableArrayList<OrderDetailsItemModel>(context.getString(R.string.cart_order_details))!!
        assertEquals(100f, rows.single { it.name == context.getString(R.string.gift_card_title) }.amount)
        // The logged-in customer's orders (code 48) list the order.
        val orders = Replies().run { OrderHistoryRequest(48, messenger, context).fetchOrders(); await() }
            .getParcelableArrayList<Customer.Order>(context.getString(R.string.list))!!
        // The single order's total, in plain form, matches the checkout total.
        assertEquals(checkout.totalPrice, orders.single().totalPrice.toPlainString())
    }
}
