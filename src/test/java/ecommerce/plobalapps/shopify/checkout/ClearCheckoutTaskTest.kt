/*
 * Checks ClearCheckoutTask, which drops the current checkout and, unless forced, the stored cart.
 * Setup stores one cart line, a checkout object, and the checkout id both in AppConfig and in
 * preferences. clear runs the task, checks that all three checkout traces are gone, and answers
 * the number of stored cart lines.
 */
package ecommerce.plobalapps.shopify.checkout

import ecommerce.plobalapps.shopify.api.Replies
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.data.model.Checkout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.utils.AppConfig

@RunWith(RobolectricTestRunner::class)
class ClearCheckoutTaskTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private val prefs get() = context.getSharedPreferences(context.packageName, 0)

    @Before
    fun checkoutAndCart() {
        Replies.shopSession()
        CartDatabaseHelper(context).addCartItem(Replies.item("1001", "10011", 1), 1)
        SDKUtility.getInstance(context).checkoutNew = Checkout()
        AppConfig.checkoutId = "gid://shopify/Checkout/1"
        // commit() writes synchronously, so the task finds the id in preferences when it runs.
        prefs.edit().putString("checkout_id", AppConfig.checkoutId).commit()
    }

    private fun clear(force: Boolean): Int {
        ClearCheckoutTask(context, force).execute().blockingFirst()
        assertNull(SDKUtility.getInstance(context).checkoutNew)
        assertEquals("", AppConfig.checkoutId)
        assertFalse(prefs.contains("checkout_id"))
        // The stored line count is 0 when the cart was cleared and 1 when it was kept.
        return CartDatabaseHelper(context).cartItems.size
    }

    @Test
    fun clearsTheCheckoutAndTheStoredCart() = assertEquals(0, clear(false))

    @Test
    fun forcedClearsTheCheckoutButKeepsTheStoredCart() = assertEquals(1, clear(true))
}
