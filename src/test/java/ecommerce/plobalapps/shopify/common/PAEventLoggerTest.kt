/*
 * Checks that PAEventLogger's calls are recorded as events by the CleverTap SDK and, for a product
 * share, also reach LimeSpot's recent views. Each test first reads the event's current count, then
 * makes the logger call, then polls with await until the count has risen by one. A relative count
 * is needed because the SDK keeps its counts across tests. The share test first switches LimeSpot
 * on in the stored app config and stores the shop. limeSpotOff clears the static LimeSpot flag
 * after every test.
 */
package ecommerce.plobalapps.shopify.common

import android.content.Context
import android.os.Bundle
import com.clevertap.android.sdk.CleverTapAPI
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.api.limespot.RecentViewsRequest
import ecommerce.plobalapps.shopify.api.query.ShopQuery
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.Variant
import plobalapps.android.baselib.utils.AppConfig

/** Analytics events reach the CleverTap SDK (the manifest's account) and, when on, LimeSpot on stubs/server. */
@RunWith(RobolectricTestRunner::class)
class PAEventLoggerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val logger = PAEventLogger.getInstance(context)

    @Before
    fun freshSession() = TestSession.reset()

    @After
    fun limeSpotOff() {
        // AppConfig.LimeSpot.enabled is static, so it outlives this test instance; clearing it
        // after each test keeps the share test's setting from leaking into later tests in the same
        // run.
        AppConfig.LimeSpot.enabled = false
    }

    /** Waits, running the main looper, until value() gives expected. */
    private fun <T> await(expected: T, value: () -> T) {
        // runCatching swallows any exception from TestSession.until. A value that never arrives
        // then fails at assertEquals, which shows the expected and actual values.
        runCatching { TestSession.until { value() == expected } }
        assertEquals(expected, value())
    }

    /** How often the event was recorded (the SDK keeps its counts across tests). */
    private fun recorded(action: Int) = maxOf(0, CleverTapAPI.getDefaultInstance(context)!!.getCount(context.getString(action)))

    @Test
    fun aSearchIsRecordedByCleverTap() {
        val before = recorded(R.string.action_search_product)
        logger.sendSearchAnalytics(context, "tee")
        await(before + 1) { recorded(R.string.action_search_product) }
    }

    @Test
    fun aShareIsRecordedAndLoggedAtLimeSpot() {
        val config = TestSession.appConfig(context)
        // The served config is edited in memory to turn LimeSpot on, then stored, so the logger
        // reads LimeSpot as enabled.
        config.getJSONObject("settings").getJSONObject("integrations").getJSONObject("limespot").put("enabled", true)
        Utility.getInstance(context).storeEcomm(config)
        // The shop is queried through the Storefront client and stored in SDKUtility before the
        // share is logged.
        SDKUtility.getInstance(context).setShop(ShopQuery(SDKUtility.graphClient()).query().blockingGet())
        val product = ProductModel().apply {
            product_id = "1003"
            title = "Canvas Sneakers"
            variantList = arrayListOf(Variant().apply { price = 59f })
        }

        val before = recorded(R.string.action_product_share)
        logger.logProductShareAnalytics(context, product, "PDP")

        await(before + 1) { recorded(R.string.action_product_share) }
        // The share should also reach LimeSpot: a RecentViews request must come back with an id
        // list of exactly "1003", the shared product's id.
        await("1003") {
            RecentViewsRequest(context, Bundle(), "RecentViews").execute().blockingFirst().getString(context.getString(R.string.id_list))
        }
    }
}
