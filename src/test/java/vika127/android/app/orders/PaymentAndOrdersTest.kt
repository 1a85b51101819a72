/*
 * Tests the payment-option list of a checkout and the customer's order history by driving the
 * app's activities under Robolectric. Each test starts from the shop session that Replies sets up
 * and the library service that TestSession binds. A test logs a customer in through
 * LoginActivity's form and opens MainActivityContainer with a feature_details JSON that names a
 * container. It then reads the RecyclerViews, toasts, started intents and cart database that
 * result. Robolectric only records started activities, so their results are handed back by hand
 * with receiveResult.
 */
package vika127.android.app.orders

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.clevertap.android.sdk.CleverTapAPI
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.api.Replies
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vika127.android.app.R
import vika127.android.app.activities.LoginActivity
import vika127.android.app.activities.MainActivityContainer
import vika127.android.app.activities.MyOrdersDetailsActivity

/** The payment options of a checkout (job A7) and my orders (A8), hosted in MainActivityContainer, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class PaymentAndOrdersTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Expected texts are read from the app's string resources, so the assertions follow the
     * resources rather than copies of them.
     */
    private fun s(id: Int) = context.getString(id)

    @Before
    fun session() {
        Replies.shopSession()
        TestSession.bindLibraryService(context)
    }

    /** Logs in through LoginActivity (code 8) started with intent; the activity once answered. */
    private fun logIn(email: String, password: String, intent: Intent = Intent(context, LoginActivity::class.java)): LoginActivity {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the fields are filled.
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        login.findViewById<EditText>(R.id.login_email).setText(email)
        login.findViewById<EditText>(R.id.login_password).setText(password)
        login.findViewById<View>(R.id.login_button).performClick()
        // The wait ends on either outcome: a successful login finishes the activity, and a refused
        // one shows login_message. The caller tells the two apart.
        TestSession.until { login.isFinishing || login.findViewById<View>(R.id.login_message).visibility == View.VISIBLE }
        return login
    }

    /**
     * container_id picks the screen. For example, "CONTAINER_MY_ORDERS" opens the orders list,
     * while "payment_options" gives a container whose frame paymentOptions() fills itself.
     */
    private fun container(containerId: String) = Robolectric.buildActivity(MainActivityContainer::class.java,
        Intent(context, MainActivityContainer::class.java).putExtra("feature_details",
            JSONObject().put("container_id", containerId).put("feature_name", "").toString())).setup().get()

    /**
     * childCount counts only the rows currently laid out, not the adapter's items, so rows off the
     * screen are missing here.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

    /**
     * The checkout of two Classic Tees (one line, 1177.64) and its payment options, put into
     * MainActivityContainer's frame as the checkout screen does after placing the order.
     */
    private fun paymentOptions(): MainActivityContainer {
        // One cart line of variant 10011 with quantity 2. The amount 1177.64 is passed to the
        // fragment directly below, not computed.
        SDKUtility.CartLineItemList = listOf(Replies.line("10011", 2))
        Replies.createCheckout()
        val activity = container("payment_options")
        // commitNow attaches the fragment at once, so its recycler view can be found and waited on
        // in the next step.
        activity.supportFragmentManager.beginTransaction().replace(R.id.main_frame_container, PaymentOptionsFragment().apply {
            arguments = Bundle().apply { putBoolean(s(R.string.tag_is_from_buy_now), false); putFloat("payment_amount", 1177.64f) }
        }).commitNow()
        TestSession.until { options(activity).childCount > 0 }
        return activity
    }

    private fun options(activity: Activity) = activity.findViewById<RecyclerView>(R.id.payment_options_recycler_view)

    private fun labels(activity: Activity) =
        options(activity).rows().map { it.findViewById<TextView>(R.id.more_list_item_TextView).text.toString() }

    /**
     * A label that is not shown gives indexOf -1, and rows()[-1] throws IndexOutOfBoundsException,
     * so a missing option fails the test.
     */
    private fun tap(activity: Activity, label: String) = options(activity).rows()[labels(activity).indexOf(label)].performClick()

    @Test
    fun theOptionsShownFollowTheirConditionsOnTheCustomerAndTheCheckout() {
        // The login comes before paymentOptions(), so the customer, whose tag decides VIP credit,
        // is known when the list is built.
        logIn("asha@example.com", "asha-secret-1")
        // vip_credit by her tag, bank_transfer by the line count, cash_on_delivery by the amount; not
        // wholesale_invoice, bulk_invoice, pay_later, the inactive gift_voucher, Apple Pay or Google Pay.
        assertEquals(listOf("Credit card", "Pay on the web", "Cash on delivery", "Bank transfer", "VIP store credit"),
            labels(paymentOptions()))
    }

    @Test
    fun aTapOfflineAsksForTheInternet() {
        val activity = paymentOptions()
        // The network is removed only after the options are shown, so only the tap sees the device
        // offline.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        tap(activity, "Credit card")
        assertEquals(s(R.string.check_internet), ShadowToast.getTextOfLatestToast())
    }

    /** Taps "Pay on the web": the web checkout started (container 1, request 301). */
    private fun webCheckout(activity: Activity): Intent {
        tap(activity, "Pay on the web")
        val started = shadowOf(activity).nextStartedActivityForResult
        // Only the low 16 bits hold the request code; the higher bits can carry a fragment index
        // when a fragment starts the activity.
        assertEquals(301, started.requestCode and 0xffff)
        assertEquals("1", JSONObject(started.intent.getStringExtra("feature_details")!!).getString("container_id"))
        return started.intent
    }

    @Test
    fun aWebCheckoutThatPlacedAnOrderOpensTheCompletionPageAndEmptiesTheCart() {
        val activity = paymentOptions()
        // The cart database gets the same line as the checkout, so its emptying can be checked
        // afterwards.
        CartDatabaseHelper(context).addCartItem(Replies.item("1001", "10011", 2), 2)
        // The web checkout is answered as finished, with order id 5012 in its result.
        shadowOf(activity).receiveResult(webCheckout(activity), Activity.RESULT_OK, Intent().putExtra("orderId", "5012"))
        val page = shadowOf(activity).nextStartedActivity
        assertEquals("CONTAINER_MY_ORDERS", JSONObject(page.getStringExtra("feature_details")!!).getString("container_id"))
        // The order is placed: the cart and the checkout are emptied and the checkout's screen closes.
        TestSession.until { SDKUtility.getInstance(context).checkoutNew == null }
        assertTrue(CartDatabaseHelper(context).cartItems.isEmpty() && activity.isFinishing)
    }

    @Test
    fun aWebCheckoutWithoutAnOrderAsksTheBackendThenFinishes() {
        val activity = paymentOptions()
        // With no orderId in the result, the screen turns to the backend and shows its progress
        // layout while it waits.
        shadowOf(activity).receiveResult(webCheckout(activity), Activity.RESULT_OK, Intent())
        val progress = activity.findViewById<View>(R.id.progress_layout)
        assertEquals(View.VISIBLE, progress.visibility)
        TestSession.until { activity.isFinishing }
        assertEquals(View.GONE, progress.visibility)
    }

    private fun orders(activity: Activity, count: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.orders_recycler_view)
        // Both counts are needed because the adapter can hold its items before any row is laid
        // out.
        TestSession.until { list.adapter?.itemCount == count && list.childCount > 0 }
        return list
    }

    private fun RecyclerView.text(position: Int, id: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun aLoggedOutCustomerLogsInFirstThenPagesThroughTheirOrders() {
        val activity = container("CONTAINER_MY_ORDERS")
        // Opened while logged out, the orders container first starts LoginActivity for a result.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, started.intent.component!!.className)
        // The login runs with the very intent the container started, and its result code and
        // intent are passed back to the container.
        val login = logIn("asha@example.com", "asha-secret-1", started.intent)
        shadowOf(activity).receiveResult(started.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        val list = orders(activity, 11)
        assertEquals("Order #1011", list.text(0, R.id.textview_orderId))
        // Scrolling past the first 11 orders makes the list grow to 12 items. Position 11, the
        // last, is the row that reports no more orders.
        list.scrollBy(0, 100_000)
        orders(activity, 12).scrollToPosition(11)
        TestSession.until { list.findViewHolderForAdapterPosition(11) != null }
        assertEquals(s(R.string.no_more_order), list.text(11, R.id.home_screen_collections_popular_product_ends_textview))
    }

    @Test
    fun aCustomerWithNoOrdersIsToldSo() {
        logIn("ravi@example.com", "ravi-secret-2")
        val message = container("CONTAINER_MY_ORDERS").findViewById<TextView>(R.id.error_message)
        // The wait is this test's only check: it passes once the error message shows
        // no_track_order.
        TestSession.until { message.text.toString() == s(R.string.no_track_order) }
    }

    /** Asha's orders with her newest one tapped: the orders screen and the details screen it opens. */
    private fun newestOrder(): Pair<MainActivityContainer, MyOrdersDetailsActivity> {
        logIn("asha@example.com", "asha-secret-1")
        val activity = container("CONTAINER_MY_ORDERS")
        orders(activity, 11).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return activity to Robolectric.buildActivity(MyOrdersDetailsActivity::class.java,
            shadowOf(activity).peekNextStartedActivityForResult().intent).setup().get()
    }

    @Test
    fun anOrderOpensItsDetailsAndComesBackChangedIntoItsRow() {
        val (activity, details) = newestOrder()
        val list = orders(activity, 11)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(2, details.findViewById<android.view.ViewGroup>(R.id.order_details_lines).childCount)
        TestSession.until { details.findViewById<View>(R.id.order_details_track_button).visibility == View.VISIBLE }
        details.finish()
        val result = shadowOf(details).resultIntent
        // The returned order is changed before it is handed back, so the row can only show the new
        // status if it takes it from the result.
        val order = result.getParcelableExtra<Customer.Order>("extra_details")!!.apply { fulfillmentStatus = "PARTIALLY_FULFILLED" }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result.putExtra("extra_details", order))
        // The status "PARTIALLY_FULFILLED" is expected in row 0 as text ending in "partially
        // fulfilled".
        TestSession.until { list.text(0, R.id.textView_fulfillmentStatus).endsWith("partially fulfilled") }
    }

    @Test
    fun anOrdersReorderPutsItsLinesIntoTheCartAndLogsTheReorder() {
        // A negative count is clamped to 0. Thus an event never logged counts as zero, and the
        // first reorder makes before + 1 equal 1.
        val events = { maxOf(0, CleverTapAPI.getDefaultInstance(context)!!.getCount("Repeat Order")) }
        val before = events()
        newestOrder().second.findViewById<View>(R.id.order_details_reorder_button).performClick()
        // Order 1011: two Denim Jackets (M) and a blue Classic Tee (S).
        val cart = TestSession.until { CartDatabaseHelper(context).cartItems.takeIf { it.size == 2 } }
        // The lines are compared as a set of (variant, quantity) pairs, so their order in the cart
        // does not matter.
        assertEquals(setOf("10021" to 2, "10014" to 1), cart.map { it.variant_id to it.quantity }.toSet())
        TestSession.until { events() == before + 1 }
    }

    @Test
    fun aWrongPasswordShowsTheShopsMessage() {
        val login = logIn("asha@example.com", "not-her-password")
        assertFalse(login.isFinishing)
        // The expected message is the shop's own reply text, not a string resource.
        assertEquals("Unidentified customer", login.findViewById<TextView>(R.id.login_message).text.toString())
    }
}
