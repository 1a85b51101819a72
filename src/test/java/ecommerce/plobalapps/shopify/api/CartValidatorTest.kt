/*
 * Drives CartValidator through a helper that builds a validator with code 31, hands it the
 * messenger of a Replies instance, starts validate and returns what await gives. The tests read
 * REQUEST_STATUS, CheckoutUrl and the message string from that reply. Each test begins from
 * Replies.shopSession. After a validation the tests also read SDKUtility.CartLineItemList, the
 * shared list of cart lines, through a helper that reduces each line to variant id and quantity.
 */
package ecommerce.plobalapps.shopify.api

import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.api.Replies.Companion.context
import ecommerce.plobalapps.shopify.api.Replies.Companion.item
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plobalapps.android.baselib.model.ShoppingCartItem

/** CartValidator against the Storefront cart and the app backend of stubs/server (data "products"). */
@RunWith(RobolectricTestRunner::class)
class CartValidatorTest {
    @Before
    fun session() = Replies.shopSession()

    /**
     * The items are copied into a new ArrayList for the validator; by default the tag is empty and
     * there is no sync config.
     */
    private fun validate(items: List<ShoppingCartItem>, tag: String = "", sync: JSONObject? = null) = Replies().run {
        CartValidator(31, messenger, context, ArrayList(items), sync, tag).validate()
        await()
    }

    /**
     * Each line id is cut after its last slash and joined to its quantity, so an id ending in
     * /10011 with quantity 2 reads 10011x2.
     */
    private fun lines() = SDKUtility.CartLineItemList.map { it.id.substringAfterLast('/') + "x" + it.quantity }

    @Test
    fun withoutTheShopsKeysEveryCartIsValid() {
        // Clearing the preferences file named after the package and then resetting the cached
        // singletons leaves the session without the shop's keys, the case this test covers.
        context.getSharedPreferences(context.packageName, 0).edit().clear().commit()
        TestSession.reset()
        val reply = validate(listOf(item("1006", "10061", 1)))
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals("", reply.getString("CheckoutUrl"))
    }

    @Test
    fun buyNowMakesACartOfItsItem() {
        val reply = validate(listOf(item("1001", "10011", 2)), context.getString(R.string.tag_buy_now))
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertTrue(reply.getString("CheckoutUrl")!!.startsWith("https://shop.example/cart/c/"))
        assertEquals(listOf("10011x2"), lines())
        assertEquals("499.00", SDKUtility.CartLineItemList[0].price.toPlainString())
    }

    @Test
    fun buyNowOfAProductOutOfStockIsNoLongerAvailable() {
        val reply = validate(listOf(item("1001", "10013", 1)), context.getString(R.string.tag_buy_now))
        assertFalse(reply.getBoolean("REQUEST_STATUS"))
        assertEquals(context.getString(R.string.no_longer_available_quantity), reply.getString(context.getString(R.string.message)))
    }

    @Test
    fun keepsTheShopsCartInStepWithTheItems() {
        assertTrue(validate(listOf(item("1001", "10011", 2))).getBoolean("REQUEST_STATUS"))
        val cart = SDKUtility.getInstance(context).cart.checkoutUrl
        val two = listOf(item("1001", "10011", 1), item("1005", "10051", 1))
        assertTrue(validate(two).getBoolean("REQUEST_STATUS"))
        // The first validation of the two items keeps the existing line at quantity 2 and adds
        // 10051; the next validation of the same items brings 10011 down to 1.
        assertEquals(listOf("10011x2", "10051x1"), lines())
        val reply = validate(two)
        assertEquals(listOf("10011x1", "10051x1"), lines())
        // The checkout URL is still the one of the cart made by the first validation, so the same
        // cart is kept across all three calls.
        assertEquals(cart, reply.getString("CheckoutUrl"))
        assertFalse(validate(listOf(item("1001", "10012", 3))).getBoolean("REQUEST_STATUS"))
    }

    @Test
    fun aSyncConfigChecksTheItemsAtItsEndpoint() {
        val sync = JSONObject().put("type", "custom")
            .put("url", TestSession.BACKEND + "cart-validate?shop={shop_url}")
        val reply = validate(listOf(item("1003", "10033", 2)), sync = sync)
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals(listOf("10033x2"), lines())
        // setScale(2) with no rounding mode only adds digits, so 1899 compares as 1899.00; a price
        // with more than two decimals would throw instead.
        assertEquals("1899.00", SDKUtility.CartLineItemList[0].price.setScale(2).toPlainString())
        // Product 1006 is refused by the endpoint and answered with the cart failure message.
        val refused = validate(listOf(item("1006", "10061", 1)), sync = sync)
        assertEquals(context.getString(R.string.cart_fail_validation_message), refused.getString(context.getString(R.string.message)))
        // A sync config without its url is refused, not left unanswered.
        assertFalse(validate(listOf(item("1003", "10033", 1)), sync = JSONObject().put("type", "custom")).getBoolean("REQUEST_STATUS"))
    }
}
