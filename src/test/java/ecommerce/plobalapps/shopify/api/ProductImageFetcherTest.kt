/*
 * Checks how a product's images are grouped per variant under the image automator's config. Setup
 * resets the session, stores the app config and a shop response carrying the shop's domain, then
 * runs the config loader to completion. Only after that is the stored config read back from the
 * app's private preferences and wrapped under its own key. The images helper fetches the product
 * again on every call and hands the fetcher that same wrapped object, so a change a test makes to
 * it applies to the next fetch.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.config.ImageAutomatorConfigLoader
import ecommerce.plobalapps.shopify.storefront.product.query.ProductFetcher
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.utils.CleverTapHelper

/** ProductImageFetcher: a product's Admin images by variant, under the variant image automator's config (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class ProductImageFetcherTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var automator: JSONObject

    @Before
    fun freshSession() {
        TestSession.reset()
        Utility.getInstance(context).storeEcomm(TestSession.appConfig(context))
        CleverTapHelper.getInstance(context).saveShopResponse("""{"shop": {"myshopify_domain": "shop.example"}}""")
        // blockingFirst waits for the loader, so the preference read on the next line sees the
        // stored config.
        ImageAutomatorConfigLoader(context, JSONObject().put("url", "https://api.vendor.example/variant-image-automator/config?shop=shop.example"))
            .fetchConfig().blockingFirst()
        val stored = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).getString("variant_image_automator_config", "")
        automator = JSONObject().put("variant_image_automator_config", JSONObject(stored))
    }

    /**
     * The id is looked up through the Storefront product fetcher and the first product answered is
     * used. fetchImages emits a map from variant id, plus a "showcase" key, to image lists.
     */
    private fun images(productId: String) = ProductImageFetcher(context,
        ProductFetcher(SDKUtility.graphClient(), context, "", true).fetchProducts(productId, null).blockingGet()[0], automator).fetchImages()

    @Test
    fun groupsTheImagesByVariantWithTheShowcaseImagesAtTheEnd() {
        val byVariant = images("1001").blockingFirst()
        // Reduces each image to its file name, so the checks do not depend on the host of the
        // image URLs.
        val src = { id: String -> byVariant[id]!!.map { it.src.substringAfterLast('/') } }
        assertEquals(listOf("classic-tee-red.png", "classic-tee.png"), src("10012"))
        assertEquals(listOf("classic-tee-blue.png", "classic-tee.png"), src("10015"))
        assertEquals(listOf("classic-tee.png"), src("showcase"))

        // Moving the showcase images to the start and skipping one drops the product's only
        // showcase image, so variant 10011 keeps just its own image.
        automator.getJSONObject("variant_image_automator_config").put("showcase_image_position", "at_start").put("showcase_images_to_skip", 1)
        assertEquals(listOf("classic-tee-red.png"), images("1001").blockingFirst()["10011"]!!.map { it.src.substringAfterLast('/') })
    }

    @Test
    fun aProductTheConfigLeavesOutIsAnError() {
        // Product 1002 is left out by the loaded config. The fetch must fail, and any Throwable is
        // accepted.
        images("1002").test().await().assertError(Throwable::class.java)
    }
}
