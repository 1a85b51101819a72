/*
 * Checks that CheckoutSyncer keeps the served checkout in step with SDKUtility's cart lines, the
 * shipping country, custom attributes and a note. Each test starts from a shop session and one
 * cart line of variant 10011 with quantity 2, then calls sync() the way the checkout screen does
 * and reads the checkout stored in SDKUtility. The first sync creates the checkout, a sync with
 * nothing changed answers "completed", and a single change updates the same checkout, while two
 * kinds of change at once create a new checkout that keeps the email.
 */
package vika127.android.app.checkout

import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.api.Replies
import ecommerce.plobalapps.shopify.api.Replies.Companion.address
import ecommerce.plobalapps.shopify.api.Replies.Companion.context
import ecommerce.plobalapps.shopify.api.Replies.Companion.line
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.model.cart.CartLineItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plobalapps.android.baselib.callbacks.TaskStatusCallback
import plobalapps.android.baselib.model.IntegrationsModel

/** CheckoutSyncer keeps the checkout of stubs/server in step with the cart. */
@RunWith(RobolectricTestRunner::class)
class CheckoutSyncerTest {
    /**
     * A getter, so every read fetches the SDKUtility instance again rather than keeping one from
     * before the session was set up.
     */
    private val sdk get() = SDKUtility.getInstance(context)

    @Before
    fun session() {
        Replies.shopSession()
        // The cart is a static list on SDKUtility, so each test sets it anew.
        SDKUtility.CartLineItemList = listOf(line("10011", 2))
    }

    /** Syncs as the checkout screen does; what the callback got. */
    private fun sync(country: String = "India", attributes: HashMap<String, String>? = null, note: String? = null): Any {
        var outcome: Any? = null
        // The note travels as an integration of type "note"; with no note, no integration list is
        // passed at all.
        val integrations = note?.let { arrayListOf(IntegrationsModel().apply { type = "note"; value = it }) }
        CheckoutSyncer().start(sdk, context, integrations, attributes, address(country), object : TaskStatusCallback {
            override fun onTaskCompleted(result: Any?) { outcome = result }
            // A failure is turned into a "failed: ..." string, so a failed sync shows in the
            // assertion message rather than hanging.
            override fun onTaskFailed(error: Any?) { outcome = "failed: $error" }
        })
        // Waits through TestSession.until until the callback has set outcome, and returns it.
        return TestSession.until { outcome }
    }

    @Test
    fun createsTheCheckoutAndAnswersCompletedWhenNothingChanged() {
        // The first sync creates the checkout and answers an empty string; later syncs with no
        // change answer "completed".
        assertEquals("", sync())
        val created = sdk.checkoutNew!!
        assertEquals(listOf(2), created.lineItems.map { it.quantity })
        assertEquals("completed", sync())
        assertEquals(created.id, sdk.checkoutNew!!.id)
        // A line whose attributes change is sent again.
        SDKUtility.CartLineItemList = listOf(CartLineItem("gid://shopify/ProductVariant/10011", null, null, null, 2, null, null, null,
            linkedMapOf("engraving" to "AR")))
        // The same variant and quantity with a new attribute still count as a change.
        assertNotEquals("completed", sync())
        assertEquals("AR", sdk.checkoutNew!!.lineItems.single().attributes["engraving"])
    }

    @Test
    fun sendsEachChangeAsItsUpdate() {
        sync()
        val id = sdk.checkoutNew!!.id
        SDKUtility.CartLineItemList = listOf(line("10011", 3))
        sync()
        // Quantity 2 → 3 is sent as an update of the same checkout.
        assertEquals(listOf(3), sdk.checkoutNew!!.lineItems.map { it.quantity })
        sync(country = "United States")
        assertEquals("United States", sdk.checkoutNew!!.shippingAddress.country)
        sync(country = "United States", attributes = hashMapOf("gift_wrap" to "yes"))
        assertEquals("yes", sdk.checkoutNew!!.customAttributes["gift_wrap"])
        // Country and attributes are passed again unchanged, so only the note differs from the
        // sync before it.
        sync(country = "United States", attributes = hashMapOf("gift_wrap" to "yes"), note = "Leave at the door")
        assertEquals("Leave at the door", sdk.checkoutNew!!.note)
        // All four changes updated one checkout, which keeps its first id.
        assertEquals(id, sdk.checkoutNew!!.id)
    }

    @Test
    fun twoKindsOfChangeAtOnceMakeANewCheckoutWithTheSameEmail() {
        // Starts from a checkout created with this email, before any sync.
        Replies.createCheckout(tag = "guest@example.com")
        val id = sdk.checkoutNew!!.id
        SDKUtility.CartLineItemList = listOf(line("10011", 1))
        // Both the quantity (2 → 1) and the country change in the same sync, which replaces the
        // checkout instead of updating it.
        sync(country = "United States")
        assertNotEquals(id, sdk.checkoutNew!!.id)
        assertEquals("guest@example.com", sdk.checkoutNew!!.email)
    }
}
