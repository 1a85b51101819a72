/*
 * Checks two integration config loaders. Each fetches a JSON config from a vendor URL and keeps it
 * in the package-named preferences. info builds the loader's input JSON holding only a url, and
 * its shop query parameter selects which stub answer comes back. The loaders differ when the
 * served config is disabled: the image automator ends with an error and leaves the stored string
 * untouched, while the swatch loader removes its key.
 */
package ecommerce.plobalapps.shopify.config

import android.content.Context
import ecommerce.plobalapps.shopify.TestSession
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The integration config loaders against the vendor host of stubs/server (data "vendor_integrations"). */
@RunWith(RobolectricTestRunner::class)
class ConfigLoadersTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val store get() = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    @Before
    fun freshSession() = TestSession.reset()

    private fun info(path: String, shop: String) = JSONObject().put("url", "https://api.vendor.example/$path/config?shop=$shop")

    @Test
    fun imageAutomatorStoresAnEnabledConfigAndKeepsTheOldOneWhenDisabled() {
        ImageAutomatorConfigLoader(context, info("variant-image-automator", "shop.example")).fetchConfig().blockingFirst()
        val stored = store.getString("variant_image_automator_config", "")!!
        assertEquals("at_end", JSONObject(stored).getString("showcase_image_position"))

        // paused.example is expected to answer with a disabled config. test().await() waits for
        // the terminal event without throwing, so the error can be asserted.
        ImageAutomatorConfigLoader(context, info("variant-image-automator", "paused.example")).fetchConfig()
            .test().await().assertError(Throwable::class.java)
        // The string stored by the first call must survive the disabled answer unchanged.
        assertEquals(stored, store.getString("variant_image_automator_config", ""))
    }

    @Test
    fun swatchKingStoresAnEnabledConfigAndRemovesItWhenDisabled() {
        SwatchKingConfigLoader(context, info("swatch-king", "shop.example")).fetchConfig().blockingFirst()
        assertTrue(store.getString("variant_swatch_king_config", "")!!.contains("#E53935"))

        // Only the removal of the key is checked here; whether this stream ends in an error is not
        // asserted.
        SwatchKingConfigLoader(context, info("swatch-king", "paused.example")).fetchConfig().test().await()
        assertFalse(store.contains("variant_swatch_king_config"))
    }
}
