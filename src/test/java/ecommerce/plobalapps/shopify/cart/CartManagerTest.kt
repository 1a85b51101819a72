/*
 * Runs CartManager's add and read paths against the cart database and the shop's products. Each
 * test starts from a fresh shop session. add builds a cart item whose product is fetched from the
 * Storefront, passes it to addToCart, and returns the Bundle it answers. The checks read both the
 * database and AppSession's in-memory cart, so both must agree after every add.
 */
package ecommerce.plobalapps.shopify.cart

import android.os.Bundle
import com.google.gson.Gson
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.api.Replies
import ecommerce.plobalapps.shopify.api.Replies.Companion.context
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.storefront.product.query.ProductFetcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.utils.AppSession

/** CartManager over the app's cart database, with the shop's products of stubs/server (data "products"). */
@RunWith(RobolectricTestRunner::class)
class CartManagerTest {
    /**
     * One shared instance serves all tests; each test still gets a fresh session from setup.
     */
    private val manager = CartManager.getInstance()

    @Before
    fun session() = Replies.shopSession()

    private fun product(id: String) = ProductFetcher(SDKUtility.graphClient(), context, "", false).fetchProducts(id, null).blockingGet()[0]

    private fun add(variantId: String, quantity: Int) = manager.addToCart(context, null, ShoppingCartItem().apply {
        // The product id is the variant id minus its last digit, so 10012 belongs to product 1001.
        product = product(variantId.dropLast(1))
        variant_id = variantId
        this.quantity = quantity
        selling_plan_id = ""
    }, Bundle())

    @Test
    fun anAddBeyondTheStockAnswersNoQuantityAndChangesNothing() {
        add("10012", 2)
        // With 2 already in the cart, a third unit goes beyond the stock, so the database line
        // must stay at 2 and the session must keep one item.
        val reply = add("10012", 1)
        assertFalse(reply.getBoolean("REQUEST_STATUS"))
        assertEquals(context.getString(R.string.no_quantity), reply.getString(context.getString(R.string.add)))
        assertEquals(listOf("10012" to 2), CartDatabaseHelper(context).cartItems.map { it.variant_id to it.quantity })
        assertEquals(1, AppSession.getInstance(context).cartItems.size)
    }

    @Test
    fun theCartAndTheWishListReadBackWhatWasStored() {
        add("10011", 1)
        add("10051", 2)
        add("10011", 2)
        // The repeat add of 10011 merges into its existing line, 1 + 2 = 3, and that line keeps
        // its first place.
        assertEquals(listOf("10011" to 3, "10051" to 2), manager.getCartItems(context).blockingFirst().map { it.variant_id to it.quantity })
        // The wish-list row is written straight to the database as the product's JSON, then read
        // back through the manager.
        CartDatabaseHelper(context).addWishListItem("1003", Gson().toJson(product("1003")))
        assertEquals(listOf("Canvas Sneakers"), manager.getWishListItems(context).blockingFirst().map { it.product.title })
    }
}
