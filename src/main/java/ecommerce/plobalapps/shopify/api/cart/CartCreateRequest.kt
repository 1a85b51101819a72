package ecommerce.plobalapps.shopify.api.cart

import android.content.Context
import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.model.cart.CartResponse
import io.reactivex.Single
import plobalapps.android.baselib.model.ShoppingCartItem

/** Creates a Storefront cart of the items (with the discount code, note and attributes given), apart from the current cart. */
class CartCreateRequest(private val context: Context, private val client: GraphClient) {
    fun create(items: List<ShoppingCartItem>, discountCode: String?, note: String?, attributes: Map<String, String>?): Single<CartResponse> =
        CartRequests.create(client, items, discountCode, note, attributes).map { CartRequests.read(it, CartResponse()) }
}
