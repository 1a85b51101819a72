/*
 * Sends RequestHandler's cart and checkout message codes through a LibraryClient. The tests check
 * the replied Bundles and the state left in the cart database, AppSession and SDKUtility's
 * checkout. Most checkout tests first call placeOrder, which adds two of variant 10011, validates
 * the cart with code 31 and places a guest checkout with code 43; every money check relies on that
 * 998 cart. Some codes answer under another code, which a test reads with client.reply after its
 * request.
 */
package ecommerce.plobalapps.shopify.common

import android.os.Bundle
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.api.Replies
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper
import ecommerce.plobalapps.shopify.model.cart.CartResponse
import ecommerce.plobalapps.shopify.storefront.product.query.ProductFetcher
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.model.WishListItem
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.AppSession

/** RequestHandler's cart and checkout codes, through the library's service, against stubs/server (data "products", "shipping_zones", ...). */
@RunWith(RobolectricTestRunner::class)
class CartCheckoutCodesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so the cart response, coupon code and line list
     * are reset before every test.
     */
    private val client = LibraryClient(context).also { CartResponse.clear(); AppConfig.couponCode = ""; SDKUtility.CartLineItemList = ArrayList() }
    private val database get() = CartDatabaseHelper(context)
    /**
     * The !! fails with a NullPointerException when no checkout exists yet, which is why tests
     * that read it place an order first.
     */
    private val checkout get() = SDKUtility.getInstance(context).checkoutNew!!

    private fun s(id: Int) = client.string(id)

    /**
     * Extras are put by their runtime type. Anything other than a String, Boolean or Int is cast
     * to Parcelable and throws if it is not one. The trailing !! fails the test when no reply
     * came.
     */
    private fun request(what: Int, tag: String, vararg extras: Pair<String, Any>) = client.request(what, Bundle().apply {
        putString("TAG", tag)
        for ((key, value) in extras) when (value) {
            is String -> putString(key, value)
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            else -> putParcelable(key, value as android.os.Parcelable)
        }
    })!!

    /** A product of the shop as the app's product screens load it. */
    private fun product(id: String) = ProductFetcher(SDKUtility.graphClient(), context, s(R.string.source_screen_home), false)
        .fetchProducts(id, null).blockingGet()[0]

    private fun item(variantId: String, quantity: Int) = ShoppingCartItem().apply {
        // As in the other cart tests, the product id is the variant id without its last digit.
        product = product(variantId.dropLast(1))
        variant_id = variantId
        this.quantity = quantity
    }

    /**
     * Code 9 with the add tag carries the item under the cart_item key.
     */
    private fun add(variantId: String, quantity: Int) = request(9, s(R.string.add), s(R.string.cart_item) to item(variantId, quantity))

    /** The cart validated (31) and a guest's checkout placed (43) for it. */
    private fun placeOrder(): Bundle {
        add("10011", 2)
        // Code 31 must succeed first. It copies the stored cart into SDKUtility.CartLineItemList,
        // the list the checkout is created from.
        assertTrue(client.request(31)!!.getBoolean("REQUEST_STATUS"))
        val address = Replies.address("India").apply { email = "asha@example.com" }
        // The guest_login tag, together with an address carrying an email, makes this a guest
        // checkout. Its subtotal is 2 × 499 = 998.
        return request(43, s(R.string.guest_login), s(R.string.address_model) to address)
    }

    // -- code 9: the cart

    @Test
    fun code9AddStoresTheLine() {
        val reply = add("10011", 2)
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals(s(R.string.add), reply.getString("TAG"))
        assertEquals("10011", reply.getString(s(R.string.add)))
        assertEquals(listOf("10011" to 2), database.cartItems.map { it.variant_id to it.quantity })
        assertEquals(1, AppSession.getInstance(context).cartItems.size)
    }

    @Test
    fun code9ListAnswersTheCartWithTheShopsStock() {
        add("10011", 2)
        add("10012", 1)
        val reply = request(9, s(R.string.list))
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        // Listing also builds a cart link on the shop's domain and caches each line's available
        // stock on SDKUtility's cart.
        assertTrue(reply.getString("CheckoutUrl")!!.startsWith("https://shop.example/cart/c/"))
        assertEquals(setOf("10011", "10012"), reply.getParcelableArrayList<ShoppingCartItem>(s(R.string.list))!!.map { it.variant_id }.toSet())
        assertEquals(setOf("10011" to 5, "10012" to 2), SDKUtility.getInstance(context).cart.entries.map { it.variantId.substringAfterLast('/') to it.quantityAvailable }.toSet())
    }

    @Test
    fun code9UpdateSetsTheQuantityAndAnswersTheOrderSummary() {
        add("10011", 1)
        // The update passes the new quantity 3 with ID 0. The order summary then arrives as a
        // separate code 27 reply.
        val reply = request(9, s(R.string.tag_update), s(R.string.cart_item) to item("10011", 3), "ID" to 0)
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals("10011", reply.getString(s(R.string.tag_update)))
        assertEquals(listOf(3), database.cartItems.map { it.quantity })
        val summary = client.reply(27)!!.getParcelableArrayList<OrderDetailsItemModel>(s(R.string.list))!!
        // At 699 compare-at and 499 price, the subtotal is 3 × 699 = 2097 and the discount is 3 ×
        // (699 − 499) = 600.
        assertEquals(listOf(s(R.string.sub_total_text) to 2097f, s(R.string.discount) to 600f), summary.map { it.name to it.amount })
    }

    @Test
    fun code9DeleteRemovesTheLine() {
        add("10011", 1)
        add("10051", 1)
        val reply = request(9, s(R.string.delete), s(R.string.cart_item) to item("10011", 1))
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals(0, reply.getInt("ID"))
        assertEquals(listOf("10051"), database.cartItems.map { it.variant_id })
        // The in-memory session cart drops the line too, not only the database.
        assertEquals(listOf("10051"), AppSession.getInstance(context).cartItems.map { it.variant_id })
    }

    @Test
    fun code9ClearEmptiesTheCart() {
        add("10011", 1)
        val reply = request(9, s(R.string.clear_list), s(R.string.tag_is_from_buy_now) to false)
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertTrue(database.cartItems.isEmpty())
        assertTrue(AppSession.getInstance(context).cartItems.isEmpty())
    }

    // -- code 10: the wish list

    private fun like(productId: String) = request(10, s(R.string.add), s(R.string.wish_list) to product(productId))

    @Test
    fun code10AddKeepsTheProduct() {
        assertEquals(-1, like("1005").getInt("ID"))
        assertEquals(listOf("Leather Wallet"), database.wishListItems.map { it.product.title })
    }

    @Test
    fun code10AddOfAKeptProductRemovesIt() {
        like("1005")
        like("1001")
        // The same add request on a product already kept toggles it off, and the other kept
        // product stays.
        val reply = like("1005")
        assertEquals(0, reply.getInt("ID"))
        assertEquals(listOf("Classic Tee"), database.wishListItems.map { it.product.title })
    }

    @Test
    fun code10ListAnswersTheKeptProducts() {
        like("1005")
        like("1001")
        val reply = request(10, s(R.string.list))
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        // The products come back in the order they were liked.
        assertEquals(listOf("Leather Wallet", "Classic Tee"), reply.getParcelableArrayList<WishListItem>(s(R.string.list))!!.map { it.product.title })
    }

    // -- checkout codes

    @Test
    fun code16AnswersTheCheckoutsWebUrl() {
        placeOrder()
        // Code 16 reads its request from the ID key, not from TAG, and answers the URL under TAG.
        val reply = client.request(16, Bundle().apply { putString("ID", s(R.string.get_url)) })!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals(checkout.webUrl, reply.getString("TAG"))
        assertTrue(checkout.webUrl.startsWith("https://shop.example/"))
    }

    @Test
    fun code26ListsTheActivePaymentOptions() {
        // The app's launcher is not the preview app's: Google Pay is left out.
        placeOrder()
        val reply = request(26, s(R.string.list))
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals(listOf("credit_card", "others_web", "cash_on_delivery", "pay_later", "bank_transfer", "bulk_invoice",
            "vip_credit", "wholesale_invoice"), reply.getParcelableArrayList<PaymentOptionsModel>(s(R.string.list))!!.map { it.id })
    }

    @Test
    fun code27SumsTheCart() {
        add("10011", 2)
        add("10051", 1)
        val reply = request(27, "")
        val rows = reply.getParcelableArrayList<OrderDetailsItemModel>(s(R.string.list))!!
        // At compare-at prices 2 x 699 + 1299, less the prices 2 x 499 + 999.
        assertEquals(listOf(s(R.string.sub_total_text) to 2697f, s(R.string.discount) to 700f), rows.map { it.name to it.amount })
    }

    @Test
    fun code28AnswersThatAnUnpaidCheckoutFailed() {
        placeOrder()
        // Code 28 answers a JSON string under the config key rather than a status flag.
        val config = JSONObject(client.request(28)!!.getString(s(R.string.config))!!)
        assertEquals(s(R.string.title_payment_fail), config.getString(s(R.string.title)))
        assertEquals("The checkout has not been paid.", config.getString(s(R.string.message)))
        // The payment due in the answer must match the checkout's own unpaid amount.
        assertEquals(checkout.paymentDue, config.getString(s(R.string.payment_due)))
    }

    @Test
    fun code31ValidatesTheStoredCart() {
        add("10011", 2)
        val reply = client.request(31)!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals(listOf("gid://shopify/ProductVariant/10011" to 2), SDKUtility.CartLineItemList.map { it.id to it.quantity })
    }

    @Test
    fun code32AnswersThePdpsShippingAndMoreSwitches() {
        // With the more-info switch stored as false, the answer's more section must be false,
        // while the shipping charge stays true.
        context.getSharedPreferences(context.packageName, 0).edit().putBoolean(s(R.string.tag_moreInfoFromPDP), false).commit()
        val config = JSONObject(client.request(32)!!.getString(s(R.string.config))!!)
        assertTrue(config.getBoolean(s(R.string.shipping_charge)))
        assertFalse(config.getBoolean(s(R.string.is_more_section)))
    }

    @Test
    fun code35AppliesTheCoupon() {
        placeOrder()
        val reply = request(35, s(R.string.tag_apply), s(R.string.tag_code) to "SAVE10")
        // The coupon takes 10% off the 998 subtotal, which is 99.8. Tax at 18% on 898.2 gives
        // 161.68, so the total is 898.2 + 161.68 = 1059.88, all of it due.
        val rows = reply.getParcelableArrayList<OrderDetailsItemModel>(s(R.string.cart_order_details))!!
        // Subtotal, discount, tax, total, amount due.
        assertEquals(listOf(998f, 99.8f, 161.68f, 1059.88f, 1059.88f), rows.map { it.amount })
    }

    @Test
    fun code43PlacesTheGuestsOrder() {
        val reply = placeOrder()
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        // The reply also flags that a shipping charge is required.
        assertTrue(reply.getBoolean(s(R.string.shipping_charge_req)))
        assertEquals("asha@example.com", checkout.email)
        // Tax is 18% of 998, which is 179.64, so the total is 998 + 179.64 = 1177.64.
        assertEquals(listOf("998.00", "179.64", "1177.64"), listOf(checkout.subtotalPrice, checkout.totalTax, checkout.totalPrice))
    }

    @Test
    fun code44ListsTheShippingRatesOfTheAddress() {
        placeOrder()
        val reply = request(44, s(R.string.list))
        // The rates for the order's address arrive as a JSON array string, not as parcelables.
        val rates = JSONArray(reply.getString(s(R.string.list)))
        assertEquals(listOf("standard", "express"), (0 until rates.length()).map { rates.getJSONObject(it).getString("id") })
    }

    @Test
    fun code45AppliesTheGiftCard() {
        placeOrder()
        val reply = request(45, s(R.string.tag_apply), s(R.string.tag_code) to "GIFT-CARD-0500")
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        // The gift card covers 500 of the 1177.64 total, leaving 677.64 due.
        assertEquals("677.64", checkout.paymentDue)
    }

    @Test
    fun code46ACardPaymentIsDeclined() {
        placeOrder()
        val reply = request(46, s(R.string.add), "number" to "4242424242424242", "first_name" to "Asha", "last_name" to "Rao",
            "month" to "12", "year" to "2099", "verification_value" to "123")
        assertFalse(reply.getBoolean("REQUEST_STATUS"))
        assertEquals("Your card was declined.", reply.getString(s(R.string.message)))
        // A declined payment leaves the whole total due.
        assertEquals(checkout.totalPrice, checkout.paymentDue)
    }

    @Test
    fun code47ClearsTheCartAndTheCheckout() {
        placeOrder()
        // send does not wait for a reply. Code 47 answers under code 9, which reply(9) then reads.
        client.send(47, Bundle().apply { putString("TAG", s(R.string.clear_list)); putBoolean(s(R.string.tag_is_from_buy_now), false) })
        assertTrue(client.reply(9)!!.getBoolean("REQUEST_STATUS"))
        assertTrue(database.cartItems.isEmpty())
        assertEquals(null, SDKUtility.getInstance(context).checkoutNew)
    }

    @Test
    fun code58AGooglePayPaymentIsDeclined() {
        placeOrder()
        val reply = request(58, s(R.string.add))
        assertFalse(reply.getBoolean("REQUEST_STATUS"))
        // Unlike code 46, the decline text comes under tag_error_message.
        assertEquals("Your card was declined.", reply.getString(s(R.string.tag_error_message)))
        assertEquals(checkout.totalPrice, checkout.paymentDue)
    }
}
