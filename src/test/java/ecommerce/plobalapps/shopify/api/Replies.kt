package ecommerce.plobalapps.shopify.api

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.TestSession.until
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import com.google.gson.Gson
import ecommerce.plobalapps.shopify.model.cart.CartLineItem
import ecommerce.plobalapps.shopify.model.cart.CartResponse
import org.json.JSONObject
import plobalapps.android.baselib.model.AddressModel
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.utils.AppConfig

/** Test helper: the replies a Messenger on the (paused) main looper gets, and the shop's session. */
class Replies {
    val messages = ArrayList<Message>()
    val messenger = Messenger(Handler(Looper.getMainLooper()) { messages.add(Message.obtain(it)); true })

    /** Runs the main looper (its clock too) until count replies came; the last one. */
    fun await(count: Int = 1): Bundle = until { messages.size >= count }.let { messages[count - 1].data }

    /** The first reply under what, once the main looper has delivered it. */
    fun reply(what: Int): Message = until { messages.firstOrNull { it.what == what } }

    companion object {
        val context get() = RuntimeEnvironment.getApplication()!!

        /** A fresh session with the served app config stored (the shop's clients built) and an empty cart and checkout. */
        fun shopSession() {
            TestSession.reset()
            Utility.getInstance(context).storeEcomm(TestSession.appConfig(context))
            AppConfig.appData.myshopify_domain = "shop.example"
            AppConfig.couponCode = ""
            CartResponse.clear()
            SDKUtility.CartLineItemList = ArrayList()
        }

        fun address(country: String): AddressModel = Gson().fromJson(JSONObject().put("first_name", "Asha")
            .put("last_name", "Rao").put("address1", "12 MG Road").put("city", "Bengaluru").put("state", "Karnataka")
            .put("country", country).put("pincode", "560001").put("mobile", "9800000000").toString(), AddressModel::class.java)

        fun line(variantId: String, quantity: Int) =
            CartLineItem("gid://shopify/ProductVariant/$variantId", null, null, null, quantity, null, null, null, null)

        /**
         * Creates the checkout of SDKUtility.CartLineItemList at an address in country for a guest's email
         * or, tagged login, for the logged-in customer; the reply.
         */
        fun createCheckout(country: String = "India", tag: String = "asha@example.com"): Bundle = Replies().run {
            CheckoutCreator(43, messenger, context, address(country), tag, null, null, "", "", null).createCheckout()
            await()
        }

        fun item(productId: String, variantId: String, quantity: Int) = ShoppingCartItem().apply {
            product = ProductModel().apply { product_id = productId }
            variant_id = variantId
            this.quantity = quantity
            selling_plan_id = ""
        }
    }
}
