/*
 * Drives MainActivityContainer under Robolectric, with a fresh LibraryClient and the library
 * service bound before each test. Helpers add cart lines through client.request, open the
 * container from a feature_details JSON, rebuild and read the toolbar menu, and collect the
 * visible texts of the main frame. The tests check the cart badge across containers, the editable
 * cart's toggle, cart reloads on resume and on a local broadcast, the leave dialog on back, and a
 * reply handed straight to onDataReceived. Cart lines added early in a test are what the screens
 * opened later read, so the order of adds and opens matters.
 */
package vika127.android.app.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.common.LibraryClient
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.storefront.product.query.ProductFetcher
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ShoppingCartItem
import vika127.android.app.R

/** MainActivityContainer's own rules, with its screens and the library on stubs/server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityContainerTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var client: LibraryClient

    @Before
    fun session() {
        client = LibraryClient(context)
        TestSession.bindLibraryService(context)
    }

    /**
     * Resolves an app string resource; the tests use it both for bundle keys and for expected
     * labels.
     */
    private fun s(id: Int) = context.getString(id)

    /**
     * Blocks on ProductFetcher with the home source screen and takes the first product returned,
     * so an empty result throws IndexOutOfBoundsException.
     */
    private fun product(id: String): ProductModel =
        ProductFetcher(SDKUtility.graphClient(), context, s(R.string.source_screen_home), false).fetchProducts(id, null).blockingGet()[0]

    /**
     * Sends request 9 with TAG set to the add string and one ShoppingCartItem of quantity 1, and
     * returns whatever client.request replies.
     */
    private fun addToCart(variantId: String) = client.request(9, Bundle().apply {
        putString("TAG", s(R.string.add))
        // The product id is the variant id without its last digit, so variant "10011" is attached
        // to product "1001".
        putParcelable(s(R.string.cart_item), ShoppingCartItem().apply { product = product(variantId.dropLast(1)); variant_id = variantId; quantity = 1 })
    })

    private fun open(container: String, featureId: String? = null): ActivityController<MainActivityContainer> {
        // app_feature_id is put only when featureId is given, e.g. "cart-editable" for the
        // editable cart screen.
        val details = JSONObject().put("container_id", container).put("feature_name", "Screen")
        featureId?.let { details.put("app_feature_id", it) }
        // setup() takes the activity through create, start, resume and visible, so the screen's
        // views exist when the controller is returned.
        return Robolectric.buildActivity(MainActivityContainer::class.java,
            Intent(context, MainActivityContainer::class.java).putExtra("feature_details", details.toString())).setup()
    }

    /**
     * Walks the tree depth first and keeps the text of each visible TextView; a view that is not
     * VISIBLE drops its whole subtree, so text inside a GONE layout never counts.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs the main looper until the screen shows every wanted text. */
    private fun MainActivityContainer.shows(vararg wanted: String) {
        val screen = findViewById<View>(R.id.main_frame_container)
        // runCatching lets a wait that fails or times out fall through to the assertion below,
        // whose message lists the texts actually on screen.
        runCatching { TestSession.until { wanted.all { w -> texts(screen).any { it.contains(w) } } } }
        assertTrue(texts(screen).toString(), wanted.all { w -> texts(screen).any { it.contains(w) } })
    }

    private fun menu(activity: MainActivityContainer): android.view.Menu {
        // The menu is rebuilt and the main looper drained first, so the badge shows the cart as it
        // is now and not as it was when the screen opened.
        activity.invalidateOptionsMenu()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById<Toolbar>(R.id.toolbar).menu
    }

    @Test
    fun theCartBadgeCountsTheCartAndTheEditToggleSwitchesTheEditableCart() {
        addToCart("10011")
        addToCart("10051")
        // Both adds above have quantity 1, so "2" is expected in each of these containers,
        // whichever screen each one hosts.
        for (container in listOf("CONTAINER_SEARCH", "8", "3", "4", "2", "6", "31", "CONTAINER_CATEGORY")) {
            val badge = menu(open(container).get()).findItem(R.id.action_cart).actionView!!
            assertEquals(container, "2", badge.findViewById<TextView>(R.id.cart_custom_menu_textView).text)
        }

        // The editable cart has to list both added products before its menu toggle is tried.
        val activity = open("2", "cart-editable").get()
        activity.shows("Classic Tee", "Leather Wallet")
        val toggle = menu(activity).findItem(R.id.action_cart_edit).actionView!!
        // One click puts the cart in edit mode: the toggle's label turns to the done string and
        // the rows show the remove button.
        toggle.performClick()
        assertEquals(s(R.string.done), toggle.findViewById<TextView>(R.id.cart_edit_custom_menu_textView).text)
        activity.shows(s(R.string.remove_button))
    }

    @Test
    fun aScreenReturnedToShowsTheCartsCountAsItIsNow() {
        val controller = open("3")
        // The looper is drained so the empty cart's badge is settled (GONE) before anything is
        // added.
        shadowOf(Looper.getMainLooper()).idle()
        val badge = { controller.get().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_cart).actionView!!
            .findViewById<TextView>(R.id.cart_custom_menu_textView) }
        assertEquals(View.GONE, badge().visibility)
        addToCart("10011")
        // Pausing and resuming makes the screen read the cart again; without it the badge would
        // keep its hidden state.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1", badge().text)
    }

    @Test
    fun theCartReloadsOnThePaymentBroadcastAndOnResume() {
        addToCart("10011")
        val controller = open("2", "cart-editable")
        controller.get().shows("Classic Tee")
        addToCart("10051")
        // The second line is only expected to show after this local broadcast, not on its own.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("payment_polling_broadcast"))
        controller.get().shows("Classic Tee", "Leather Wallet")
        addToCart("10031")
        // The third line is added without a broadcast, so only the resume can bring it onto the
        // screen.
        controller.pause().resume()
        controller.get().shows("Canvas Sneakers")
    }

    @Test
    fun backOnThePaymentScreenAsksBeforeLeaving() {
        val activity = open("1").get()
        // Container "1" asks before leaving: back shows a dialog with the leave-page message
        // instead of finishing at once.
        activity.onBackPressed()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(s(R.string.leave_page_message), shadowOf(dialog).message)
        // The positive button confirms; after the looper runs, the activity is finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aReplyReachesTheCurrentScreen() {
        val activity = open("CONTAINER_WISHLIST").get()
        client.request(10, Bundle().apply {
            // Request 10 with TAG add puts product "1003" in the wish list, and the list call
            // below reads it back.
            putString("TAG", s(R.string.add)); putParcelable(s(R.string.wish_list), product("1003"))
        })
        val list = client.request(10, Bundle().apply { putString("TAG", s(R.string.list)) })!!
        // The reply is marked with what = 10 and passed to onDataReceived directly, the way a
        // reply reaches the current screen.
        activity.onDataReceived(list.apply { putInt("what", 10) })
        activity.shows("Canvas Sneakers")
    }
}
