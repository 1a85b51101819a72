/*
 * Keeps the shop's Storefront cart in step with the app's cart items and turns each answer into
 * the shared CartResponse. The cart id lives in preferences under the text of R.string.cart_id. An
 * empty id, or an id whose cart the shop no longer returns, leads to creating a new cart and
 * storing its id. sync compares the shop's lines with the items by CartRequests.key and sends
 * removals, quantity updates and additions in one mutation, and skips the call when nothing
 * differs. finish reads the cart into CartResponse.getInstance and delivers the result on the main
 * thread; sendRequest builds on it to report stock to a Messenger.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.AppConstants
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.api.cart.CartRequests
import ecommerce.plobalapps.shopify.api.checkout.CheckoutRequests
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.config.CartValidationRequest
import ecommerce.plobalapps.shopify.model.cart.CartResponse
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.listener.TaskListener
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.AppSession
import plobalapps.android.baselib.utils.PreferenceHelper

/**
 * Keeps the shop's Storefront cart (its id stored under R.string.cart_id) in step with the app's
 * cart; the shop's answer becomes the current CartResponse. sendRequest answers the cart list
 * (code 9): the session's cart items with the shop's stock (availableForSale, availQuantity) under
 * R.string.list, "TAG" list and the cart's "CheckoutUrl"; with a sync config (a non-Shopify
 * cart), the stock comes from that config's cart-validation endpoint instead.
 */
class CartSyncTask private constructor(private val context: Context, private val what: Int, private val messenger: Messenger?,
                                       private val syncConfig: JSONObject?, private val request: JSONObject?,
                                       private val variantIds: String?) {

    /**
     * Has no messenger, so it serves addToCart, syncCart and refreshCart; a reply from sendRequest
     * would go nowhere.
     */
    constructor(context: Context) : this(context, 0, null, null, null, null)

    /**
     * With syncConfig set, sendRequest takes the cart-validation branch and posts request to the
     * config's endpoint instead of syncing the shop's cart.
     */
    constructor(what: Int, messenger: Messenger?, context: Context, syncConfig: JSONObject, request: JSONObject) :
            this(context, what, messenger, syncConfig, request, null)

    /**
     * variantIds is a comma-separated list; sendRequest syncs and reports only the items whose
     * variant id is in it.
     */
    constructor(what: Int, messenger: Messenger?, context: Context, variantIds: String) :
            this(context, what, messenger, null, null, variantIds)

    /**
     * Read on each use, so every call takes the client SDKUtility returns at that moment.
     */
    private val client get() = SDKUtility.getNoCacheGraphClient()
    private val cartIdKey get() = context.getString(R.string.cart_id)
    /**
     * An empty string means no cart id has been stored yet.
     */
    private val cartId get() = PreferenceHelper.getInstance().getString(context, context.packageName, cartIdKey, "")

    /** Adds the items' lines to the shop's cart (a new cart when there is none). */
    fun addToCart(items: ArrayList<ShoppingCartItem>, callback: TaskCallback) {
        val id = cartId
        // With no stored id, create makes the cart and stores its id. Otherwise the items are
        // added as lines without comparing them with the cart's current lines.
        val cart = if (id.isEmpty()) create(items)
        else CartRequests.mutate(client, { root, payload -> root.cartLinesAdd(ID(id), CartRequests.lines(items), payload) }) { listOf(it.cartLinesAdd) }
        finish(cart, callback::onTaskCompleted, callback::onTaskFailed)
    }

    /** Makes the shop's cart hold the items in their quantities; removeOthers drops its other lines. */
    fun syncCart(items: ArrayList<ShoppingCartItem>, removeOthers: Boolean, callback: TaskCallback) =
        finish(sync(items, removeOthers), callback::onTaskCompleted, callback::onTaskFailed)

    /** Syncs the stored cart items. */
    fun syncCart(listener: TaskListener) =
        finish(sync(CartDatabaseHelper(context).cartItems, true), listener::onTaskCompleted, listener::onTaskFailed)

    /** Reads the shop's cart again into the current CartResponse. */
    fun refreshCart() {
        // Does nothing when no id is stored. If the shop no longer returns the cart, get() throws
        // and the error reaches the empty failure handler, so only CartResponse's shared instance
        // can change.
        if (cartId.isNotEmpty()) finish(query(cartId).map { it.get() }, {}, {})
    }

    fun sendRequest() {
        // Items whose product has a product_type are left out of both the reply and the sync.
        val items = AppSession.getInstance(context).cartItems.filter { it.product.product_type == null }
        if (syncConfig != null) {
            // The config's url may hold {shop_url}, which is replaced with the shop's myshopify
            // domain before the call.
            val url = syncConfig.getString("url").replace("{shop_url}", AppConfig.appData.getMyshopify_domain())
            CartValidationRequest(context, url, request!!).fetchProducts().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ products ->
                    for (item in items) {
                        // An item matches by product id, then by variant id. With no match, the
                        // item is marked not for sale with quantity 0.
                        val variant = products.firstOrNull { it.product_id == item.product.product_id }?.variantList
                            ?.firstOrNull { it.variants_Id == item.variant_id }
                        // A matched variant whose isQuantityCheck is true is also reported not for
                        // sale. For example, a variant with isQuantityCheck false and quantity 5
                        // gives availableForSale true and availQuantity 5.
                        item.setAvailableForSale(variant != null && !variant.isQuantityCheck)
                        item.setAvailQuantity(variant?.quantity ?: 0)
                    }
                    reply(true, items, "")
                }, { reply(false, items, CheckoutTask.userMessage(context, it)) })
            return
        }
        // Only items whose variant id is in this set take part, and the sync then removes the
        // shop's other lines.
        val wanted = variantIds.orEmpty().split(",").toSet()
        val synced = items.filter { it.variant_id in wanted }
        // The shop's lines are matched back to the items by CartRequests.key. An item without a
        // line is reported not for sale with quantity 0, and the cart's checkout url goes into the
        // reply.
        finish(sync(synced, true), { answer ->
            val cart = answer as CartResponse
            for (item in synced) {
                val entry = cart.entries.firstOrNull { CartRequests.key(it) == CartRequests.key(item) }
                item.setAvailableForSale(entry?.inStock == true)
                item.setAvailQuantity(entry?.quantityAvailable ?: 0)
            }
            reply(true, synced, cart.checkoutUrl)
        }, { reply(false, synced, it.toString()) })
    }

    /**
     * The item list is sent in either case. The last argument goes under "CheckoutUrl" on success
     * and under the message key on failure.
     */
    private fun reply(status: Boolean, items: List<ShoppingCartItem>, checkoutUrlOrError: String) {
        val data = Bundle()
        data.putString("TAG", context.getString(R.string.list))
        data.putBoolean("REQUEST_STATUS", status)
        data.putParcelableArrayList(context.getString(R.string.list), ArrayList(items))
        data.putString(if (status) "CheckoutUrl" else context.getString(AppConstants.StringResources.message), checkoutUrlOrError)
        messenger?.send(Message.obtain(null, what).apply { setData(data) })
    }

    /**
     * The new cart's id is stored before the cart is passed on, so later calls find this cart
     * instead of creating another one.
     */
    private fun create(items: List<ShoppingCartItem>): Single<Storefront.Cart> =
        CartRequests.create(client, items, null, null, null).doOnSuccess {
            PreferenceHelper.getInstance().putString(context, context.packageName, cartIdKey, it.get("id"))
        }

    /** The shop's cart of that id, or none when it is gone. */
    private fun query(id: String): Single<java.util.Optional<Storefront.Cart>> =
        CheckoutRequests.call(client.queryGraph(Storefront.query(emptyList()) { it.cart(ID(id), CartRequests.CART) }))
            .map { java.util.Optional.ofNullable(it.cart) }

    /**
     * Makes the shop's cart match the items' quantities, and returns the cart as it stands after
     * the change.
     */
    private fun sync(items: List<ShoppingCartItem>, removeOthers: Boolean): Single<Storefront.Cart> {
        val id = cartId
        // No stored id: the items become a new cart.
        if (id.isEmpty()) return create(items)
        return query(id).flatMap { found ->
            if (!found.isPresent) return@flatMap create(items)
            val cart = found.get()
            val current = CartRequests.read(cart, CartResponse()).entries
            // current is indexed together with lineIds, so entry i is treated as the line at
            // position i of cart.lines.
            val lineIds = cart.lines.map { ID(it.get("id")) }
            val updates = ArrayList<Storefront.CartLineUpdateInput>()
            val removes = ArrayList<ID>()
            current.forEachIndexed { i, entry ->
                val item = items.firstOrNull { CartRequests.key(it) == CartRequests.key(entry) }
                // A line with no matching item is removed only when removeOthers is set. A
                // matching item with a different quantity gets an update, for example line
                // quantity 2 with item quantity 3 becomes an update to 3.
                if (item == null) { if (removeOthers) removes.add(lineIds[i]) }
                else if (item.quantity != entry.quantity) updates.add(Storefront.CartLineUpdateInput(lineIds[i]).setQuantity(item.quantity))
            }
            // Items that match no current line are added as new lines.
            val adds = items.filter { item -> current.none { CartRequests.key(it) == CartRequests.key(item) } }
            // Nothing differs, so the cart found is returned without a mutation.
            if (removes.isEmpty() && updates.isEmpty() && adds.isEmpty()) return@flatMap Single.just(cart)
            // All three changes go in one mutation, and each is included only when its list is
            // non-empty; the last lambda picks their three payloads from the answer.
            CartRequests.mutate(client, { root, payload ->
                if (removes.isNotEmpty()) root.cartLinesRemove(ID(id), removes, payload)
                if (updates.isNotEmpty()) root.cartLinesUpdate(ID(id), updates, payload)
                if (adds.isNotEmpty()) root.cartLinesAdd(ID(id), CartRequests.lines(adds), payload)
            }) { listOf(it.cartLinesRemove, it.cartLinesUpdate, it.cartLinesAdd) }
        }
    }

    /**
     * Reads the cart into the shared CartResponse instance, then calls done on the main thread. A
     * failure passes its message, or an empty string when there is none, to failed.
     */
    private fun finish(cart: Single<Storefront.Cart>, done: (Any) -> Unit, failed: (Any) -> Unit) {
        cart.map { CartRequests.read(it, CartResponse.getInstance()) }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ done(it) }, { failed(it.message ?: "") })
    }
}
