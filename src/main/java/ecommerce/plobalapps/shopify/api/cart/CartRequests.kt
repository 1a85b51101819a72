/*
 * Builds Storefront cart inputs from shopping-cart items, sends cart mutations through
 * CheckoutRequests.call and reads the returned cart into a CartResponse. create() assembles a
 * CartInput and passes it to mutate(), which adds the CART selection and user errors to the
 * payload; read() copies the answer over a target. Both key() overloads give the same
 * "variant/plan" form for a local item and for a returned line.
 */
package ecommerce.plobalapps.shopify.api.cart

import android.text.TextUtils
import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.api.checkout.CheckoutRequests
import ecommerce.plobalapps.shopify.model.cart.CartEntry
import ecommerce.plobalapps.shopify.model.cart.CartResponse
import io.reactivex.Single
import plobalapps.android.baselib.model.ShoppingCartItem
import java.math.BigDecimal

/** The Storefront cart: the lines of cart items, the fields read, and the answer read into a CartResponse. */
object CartRequests {
    /**
     * Variant and selling plan ids are held without these global-id prefixes; lines() adds them
     * and key(entry) strips them.
     */
    private const val VARIANT = "gid://shopify/ProductVariant/"
    private const val SELLING_PLAN = "gid://shopify/SellingPlan/"

    /**
     * Field selection used for every cart answer; only the first 250 lines are requested.
     */
    @JvmField
    val CART = Storefront.CartQueryDefinition { cart ->
        cart.id().checkoutUrl().discountCodes().lines(250) { line ->
            line.id().quantity().sellingPlanAllocation().discountAllocations().attributes { it.key().value() }
                .merchandise { it.id().title().price().availableForSale().quantityAvailable().product() }
        }
    }

    fun lines(items: List<ShoppingCartItem>): List<Storefront.CartLineInput> = items.map { item ->
        Storefront.CartLineInput(ID(VARIANT + item.variant_id)).setQuantity(item.quantity)
            .setAttributes(CheckoutRequests.attributeInputs(item.customAttributes)).apply {
                if (!TextUtils.isEmpty(item.selling_plan_id)) setSellingPlanId(ID(SELLING_PLAN + item.selling_plan_id))
            }
    }

    /** The key of an item or cart line: its variant and selling plan ids without their prefixes. */
    fun key(item: ShoppingCartItem) = item.variant_id + "/" + (item.selling_plan_id ?: "")

    fun key(entry: CartEntry) = entry.variantId.removePrefix(VARIANT) + "/" + entry.sellingPlanId.removePrefix(SELLING_PLAN)

    /** Sends the cart mutations build writes; the cart of the last one, or the first user error. */
    fun mutate(client: GraphClient, build: (Storefront.MutationQuery, Storefront.CartPayloadQueryDefinition) -> Unit,
               payloads: (Storefront.Mutation) -> List<Storefront.CartPayload?>): Single<Storefront.Cart> =
        CheckoutRequests.call(client.mutateGraph(Storefront.mutation { root ->
            build(root) { it.cart(CART).userErrors { error -> error.field().message() } }
        })).map { answer ->
            val done = payloads(answer).filterNotNull()
            // The first user error of any payload fails the Single with its message before any
            // cart is read.
            done.flatMap { it.userErrors.orEmpty() }.firstOrNull()?.let { throw Throwable(it.message) }
            // The cart of the last non-null payload is the answer.
            done.lastOrNull()?.cart ?: throw Throwable("")
        }

    fun create(client: GraphClient, items: List<ShoppingCartItem>, discountCode: String?, note: String?,
               attributes: Map<String, String>?): Single<Storefront.Cart> {
        val input = Storefront.CartInput().setLines(lines(items))
        // A null or empty code sets no discount codes.
        if (!TextUtils.isEmpty(discountCode)) input.setDiscountCodes(listOf(discountCode!!))
        if (note != null) input.setNote(note)
        if (attributes != null) input.setAttributes(CheckoutRequests.attributeInputs(attributes))
        return mutate(client, { root, payload -> root.cartCreate(input, payload) }) { listOf(it.cartCreate) }
    }

    /** The cart's answer read into target (its entries replaced). */
    fun read(cart: Storefront.Cart, target: CartResponse): CartResponse = target.apply {
        checkoutUrl = cart.get("checkoutUrl")
        // Entries are cleared first, so a reused target is replaced rather than appended to.
        entries.clear()
        for (line in cart.lines) {
            val variant = line.merchandise
            entries.add(CartEntry().apply {
                variantId = variant.get("id"); productId = variant.productId; sellingPlanId = line.sellingPlanId ?: ""
                productTitle = variant.productTitle; variantTitle = variant.get("title"); quantity = line.quantity
                price = variant.price; inStock = variant.availableForSale
                discountAllocations = line.discountAllocations.orEmpty()
                // -1 marks a variant whose quantityAvailable came back null.
                quantityAvailable = variant.get("quantityAvailable")?.toInt() ?: -1
            })
        }
        // The discount is the sum of all lines' allocations, e.g. 2.00 and 3.50 give 5.50; a zero
        // sum leaves discount null.
        val total = entries.flatMap { it.discountAllocations }.fold(BigDecimal.ZERO, BigDecimal::add)
        discount = if (total.signum() > 0) total else null
        discountCodes = cart.discountCodes.orEmpty().map { CartResponse.DiscountCode(it.get("code"), it.get("applicable").toBoolean()) }
        // applied is true when any returned code is applicable, even if others are not.
        applied = discountCodes.any { it.applicable }
        amount = total.toPlainString()
    }
}
