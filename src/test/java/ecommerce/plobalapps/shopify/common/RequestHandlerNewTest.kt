/*
 * Passes two products that hold only their ids to fetchMetafieldsForIntegrations and checks that
 * the callback receives them filled with metafields and variant data from the stub shop. The
 * callback writes the list into result, and TestSession.until polls until result is non-null.
 * Before the test, the served app config is stored, so the handler has the shop's settings.
 */
package ecommerce.plobalapps.shopify.common

import android.content.Context
import ecommerce.plobalapps.shopify.TestSession
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.callbacks.TaskStatusCallback
import plobalapps.android.baselib.model.ProductModel

/** RequestHandlerNew: an integration's products get the shop's metafields and variant prices (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class RequestHandlerNewTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun freshSession() {
        TestSession.reset()
        Utility.getInstance(context).storeEcomm(TestSession.appConfig(context))
    }

    @Test
    fun metafieldsAndVariantPricesReachTheProducts() {
        val products = arrayListOf(ProductModel().apply { product_id = "1004" }, ProductModel().apply { product_id = "1001" })
        var result: ArrayList<ProductModel>? = null
        // onTaskFailed ignores its error, so a failed fetch shows up only as until never yielding
        // a result.
        RequestHandlerNew.fetchMetafieldsForIntegrations(context, products, null, true, false, object : TaskStatusCallback {
            @Suppress("UNCHECKED_CAST")
            override fun onTaskCompleted(value: Any?) { result = value as ArrayList<ProductModel> }
            override fun onTaskFailed(error: Any?) {}
        })
        // Destructuring relies on the returned order matching the input: 1004 comes first as
        // coffee, then 1001 as tee.
        val (coffee, tee) = TestSession.until { result }
        assertEquals("Medium", coffee.metafields["custom.roast"])
        assertEquals("100% cotton", tee.metafields["custom.material"])
        val blueS = tee.variantList.first { it.variants_Id == "10014" }
        // Variant 10014 should carry price 549. Variant 10011 should carry original price 699 and
        // quantity 5, so both the price and the stock fields are filled.
        assertEquals(549f, blueS.price)
        val redS = tee.variantList.first { it.variants_Id == "10011" }
        assertEquals(699f, redS.original_price)
        assertEquals(5, redS.quantity)
    }
}
