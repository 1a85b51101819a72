/*
 * Talks to the customer-account tasks through a Messenger whose handler copies every Message into
 * replies, so tests can assert on the order of codes and on each reply's data. Before each test
 * the session is reset and the app config fetched from the backend is stored, so no one is logged
 * in. await waits for enough replies or for a given condition but swallows the timeout, so a
 * missing reply shows up as a failed assertion afterwards. The order-page test collects results
 * through a TaskListener instead.
 */
package ecommerce.plobalapps.shopify.api

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.api.form.FormField
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import plobalapps.android.baselib.listener.TaskListener
import plobalapps.android.baselib.model.ConfigModel

/** The customer account against stubs/server: account deletion (code 62, then logout 23) and the order pages. */
@RunWith(RobolectricTestRunner::class)
class CustomerDeleteTaskTest {
    private val context = RuntimeEnvironment.getApplication()
    private val replies = mutableListOf<Message>()
    /**
     * Message.obtain copies the message because the original is recycled once the handler returns;
     * returning true marks it handled.
     */
    private val messenger = Messenger(Handler(Looper.getMainLooper()) { replies.add(Message.obtain(it)); true })

    @Before
    fun loggedOutSession() {
        TestSession.reset()
        Utility.getInstance(context).storeEcomm(TestSession.appConfig(context))
    }

    /**
     * By default this waits for count replies. A custom condition replaces the count, so await(0)
     * { ... } ignores it. runCatching drops the AssertionError that until throws after 30 s.
     */
    private fun await(count: Int, until: () -> Boolean = { replies.size >= count }) {
        runCatching { TestSession.until(until) }
    }

    private fun message(reply: Message) = reply.data.getString(context.getString(R.string.message))

    @Test
    fun aLoggedInCustomerIsDeletedOnTheServerThenLoggedOut() {
        // The nanoTime suffix gives each run a different address to register.
        val email = "new-${System.nanoTime()}@example.com"
        val form = arrayListOf(FormField("first_name", "Nila"), FormField("last_name", "Das"),
            FormField("email", email), FormField("password", "nila-secret"))
        RegisterTask(20, messenger, context, form, null).start()
        await(1)
        assertTrue(replies[0].data.getBoolean("REQUEST_STATUS"))
        assertTrue(Utility.getInstance(context).IsUserLoggedIn())

        CustomerDeleteTask(62, messenger, context, "settings", "1").execute()
        // Three replies are expected: the registration, the deletion (62) and the logout (23) that
        // follows it.
        await(3)
        assertEquals(listOf(20, 62, 23), replies.map { it.what })
        assertEquals("Customer deleted successfully", message(replies[1]))
        assertFalse(Utility.getInstance(context).IsUserLoggedIn())
        assertNull(SDKUtility.getCustomer())

        // Logging in with the deleted account's credentials must now fail.
        NativeLoginTask(8, messenger, context, email, "nila-secret", null).execute()
        await(4)
        assertFalse(replies[3].data.getBoolean("REQUEST_STATUS"))
        assertEquals("Unidentified customer", message(replies[3]))
    }

    @Test
    fun anUnknownCustomerGetsTheServersMessageAndStaysLoggedIn() {
        // This customer id is unknown to the server, and nobody has logged in.
        SDKUtility.setCustomer(Customer().apply { id = "gid://shopify/Customer/404" })
        CustomerDeleteTask(62, messenger, context, "settings", "1").execute()
        await(1)
        // An extra idle lets any follow-up message arrive, so the single-code assertion below
        // shows that no logout was sent.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(62), replies.map { it.what })
        assertEquals("Customer not found", message(replies[0]))
        assertEquals("gid://shopify/Customer/404", SDKUtility.getCustomer().id)
    }

    @Test
    fun ordersComePageByPageNewestFirstUntilTheLastPage() {
        NativeLoginTask(8, messenger, context, "asha@example.com", "asha-secret-1", null).execute()
        await(1)
        val pages = mutableListOf<ConfigModel>()
        val listener = object : TaskListener {
            override fun onTaskCompleted(result: Any) { pages.add(result as ConfigModel) }
            override fun onTaskFailed(error: Any) {}
        }
        OrderHistoryRequest(context, "", listener).start()
        await(0) { pages.size == 1 }
        // The second request passes the first page's object2 where the first request passed an
        // empty string.
        OrderHistoryRequest(context, pages[0].object2 as String, listener).start()
        await(0) { pages.size == 2 }

        val first = pages[0].object1 as ArrayList<Customer.Order>
        // There are eleven orders, 1001 to 1011, newest first, so the first page holds ten and the
        // last page holds only 1001.
        assertEquals(10, first.size)
        assertEquals(listOf("1011", "1010"), first.take(2).map { it.orderNumber })
        // object3 is true while more pages follow and false on the last page.
        assertEquals(true, pages[0].object3)
        val last = (pages[1].object1 as ArrayList<Customer.Order>).single()
        assertEquals(false, pages[1].object3)
        assertEquals("1001", last.orderNumber)
        // 499 + 450 of lines, no shipping, 47.45 of tax
        assertEquals("996.45", last.totalPrice.toPlainString())
        assertEquals("TRK001001", last.fulfillments.single().trackingNumber)
    }
}
