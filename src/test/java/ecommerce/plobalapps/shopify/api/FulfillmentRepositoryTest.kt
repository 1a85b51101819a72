/*
 * Fetches one order's fulfillments through the repository's stream, blocking on a test observer
 * for up to 30 seconds and taking its single emitted list. The store domain in AppConfig is set
 * before the fetch. Two fulfillments come back; the first one's line is priced 26.0 and the second
 * one's 0.0.
 */
package ecommerce.plobalapps.shopify.api

import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.utils.AppConfig

/** FulfillmentRepository against the fulfillment service of stubs/server (data "fulfillments"). */
@RunWith(RobolectricTestRunner::class)
class FulfillmentRepositoryTest {
    @Test
    fun keepsTheSuccessfulAndTheUnmarkedFulfillmentsWithTheirLinesDiscountedPrice() {
        AppConfig.storeInfo.myshopify_domain = "shop.example"
        val fulfillments = FulfillmentRepository(RuntimeEnvironment.getApplication())
            .fetchFulfillments("gid://shopify/Order/5001", JSONObject()).test().awaitDone(30, TimeUnit.SECONDS)
            .assertComplete().values().single()
        assertEquals(listOf("DL123456", "BD777"), fulfillments.map { it.trackingNumber })
        assertEquals(26.0, fulfillments[0].lineItems[0].price.toDouble(), 0.001)
        assertEquals(0.0, fulfillments[1].lineItems[0].price.toDouble(), 0.001)
    }
}
