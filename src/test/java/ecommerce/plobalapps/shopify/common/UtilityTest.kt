/*
 * Exercises Utility, which writes the app-config document into the preferences file named after
 * the package and reads settings back. It also has helpers for products, variants, hashing, token
 * renewal and the user session. Each test starts with TestSession.reset and takes
 * Utility.getInstance anew. The first three tests go through storeEcomm with the served document
 * and read the results both through Utility and directly from the preferences. The rest call the
 * helpers directly.
 */
package ecommerce.plobalapps.shopify.common

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.data.customer.CustomerData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.Variant
import plobalapps.android.baselib.utils.AppConfig
import java.security.MessageDigest
import java.util.Date
import java.util.concurrent.TimeUnit

/** Utility against the app-config document that the app backend of stubs/server serves. */
@RunWith(RobolectricTestRunner::class)
class UtilityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var utility: Utility
    /**
     * This is a getter, not a stored value, so each use fetches the package-named preferences that
     * storeEcomm writes to.
     */
    private val store get() = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    @Before
    fun freshSession() {
        TestSession.reset()
        utility = Utility.getInstance(context)
    }

    @Test
    fun storesTheServedAppConfigAndReadsItBack() {
        utility.storeEcomm(TestSession.appConfig(context))

        assertTrue(utility.isEcomDataAvailable)
        assertEquals("admin-api-key-of-shop-example", utility.app_api_key)
        assertEquals("storefront-token-of-shop-example", utility._Sdk_api_key)
        assertEquals("https://shop.example/admin/api/2022-04/countries.json", utility.getURL(24))
        // The sort options are stored as a JSON array string under "sorting"; the first entry is
        // expected to be named Newest.
        assertEquals("Newest", org.json.JSONArray(store.getString("sorting", "")).getJSONObject(0).getString("name"))
        val payments = org.json.JSONArray(store.getString(context.getString(ecommerce.plobalapps.shopify.R.string.tag_payment_options), ""))
        assertEquals("credit_card", payments.getJSONObject(0).getString("id"))
        assertEquals("https://api.vendor.example/reviews", store.getString("reviews_base_url", ""))
        assertTrue(SDKUtility.graphClient() != null)
        // storeEcomm also fills the static AppConfig.appData. Six fields are compared as one list,
        // so a mismatch prints all of them at once.
        val app = AppConfig.appData
        assertEquals(listOf("vika127", "Vika Store", "google-pay-merchant-vika127", "1", "square", "en"), listOf(app.app_id, app.name,
            app.android_pay_key, app.menu_type, app.imageConfigModel.image_view_type, app.selectedLanguage.language_namespace))
    }

    @Test
    fun aSettingDroppedFromTheDocumentIsRemovedOrKeptByItsRule() {
        val document = TestSession.appConfig(context)
        utility.storeEcomm(document)
        val pdpSubscription = context.getString(ecommerce.plobalapps.shopify.R.string.tag_analytics_pdp) + "subscription"
        val isCategory = context.getString(ecommerce.plobalapps.shopify.R.string.tag_is_category)
        assertTrue(store.contains(pdpSubscription))
        assertTrue(store.getBoolean(isCategory, false))
        assertTrue(store.contains("integrationsreviews"))
        assertTrue(store.getBoolean("show_default_variant_only", false))

        // The same document object is edited and stored a second time, so the second storeEcomm
        // sees the earlier settings with exactly these four changes.
        val settings = document.getJSONObject("settings")
        settings.getJSONObject("pdp").getJSONObject("integrations").remove("subscription")
        settings.getJSONObject("category").remove("collections")
        settings.getJSONObject("integrations").put("reviews", JSONObject().put("show", false))
        settings.getJSONObject("global").put("showDefaultVariantOnly", false)
        utility.storeEcomm(document)

        // The dropped pdp subscription key and the reviews integration set to show false both
        // remove their preferences. The is_category flag stays true even though collections were
        // dropped. showDefaultVariantOnly false is stored as false.
        assertFalse(store.contains(pdpSubscription))
        assertTrue(store.getBoolean(isCategory, false))
        assertFalse(store.contains("integrationsreviews"))
        // The default of true makes this assertion pass only when false was actually stored, not
        // when the key is absent.
        assertFalse(store.getBoolean("show_default_variant_only", true))
    }

    @Test
    fun aDocumentWithoutAShopUrlStoresNothing() {
        val document = TestSession.appConfig(context)
        // Without shop_url, storeEcomm stores nothing: the API key reads empty and
        // isEcomDataAvailable stays false.
        document.remove("shop_url")
        utility.storeEcomm(document)
        assertEquals("", utility.app_api_key)
        assertFalse(utility.isEcomDataAvailable)
    }

    @Test
    fun sortsProductsByTheIdListAndSkipsUnknownIds() {
        val products = arrayListOf(product("1"), product("2"), product("3"))
        // The result follows the id list "3,9,1". Id 9 matches no product and is skipped, and
        // product 2, which is not in the list, is dropped, giving 3 then 1.
        assertEquals(listOf("3", "1"), utility.sortProductsByIds("3,9,1", products).map { it.product_id })
    }

    @Test
    fun findsAVariantIgnoringCaseOrNone() {
        // Gson builds a Variant whose only field set is variants_Id.
        val variants = arrayListOf(Gson().fromJson("""{"variants_Id":"AbC"}""", Variant::class.java))
        // The lookup ignores case, so "abc" finds "AbC". An id that matches no variant gives null.
        assertEquals("AbC", utility.getVariantByVariantId("abc", variants).variants_Id)
        assertNull(utility.getVariantByVariantId("xyz", variants))
    }

    @Test
    fun showsOutOfStockProductsUnlessTheConfigSaysNo() {
        // With nothing stored under the key, the answer is true; only a stored false turns it off.
        assertTrue(utility.showOutOfStockProducts("show_out_of_stock_products_plp"))
        store.edit().putBoolean("show_out_of_stock_products_plp", false).commit()
        assertFalse(utility.showOutOfStockProducts("show_out_of_stock_products_plp"))
    }

    @Test
    fun hashesAsBase64OfTheUppercaseHexOfSha256() {
        // This builds the reference value: the SHA-256 digest as uppercase two-digit hex text,
        // which is then Base64-encoded without line breaks.
        val hex = MessageDigest.getInstance("SHA-256").digest("secret".toByteArray())
            .joinToString("") { "%02X".format(it) }
        assertEquals(Base64.encodeToString(hex.toByteArray(), Base64.NO_WRAP), utility.getSHA256_Base64("secret"))
    }

    @Test
    fun keepsTheUserSessionUntilLogout() {
        assertFalse(utility.IsUserLoggedIn())
        // The customer's token date is set to now, so the stored session starts from the current
        // time.
        val customer = CustomerData().apply { token = CustomerData.RenewInfo().apply { tokenDate = Date() } }
        utility.storeUserDetails("7001", null, "asha@example.com", "Asha", "Rao", "vip", customer)
        assertTrue(utility.IsUserLoggedIn())
        utility.logoutLocally()
        assertFalse(utility.IsUserLoggedIn())
    }

    @Test
    fun renewsTheTokenHalfwayToItsExpiry() {
        // tokenDate lies 30 days and one minute ahead. The extra minute keeps the span above 30
        // whole days when storeRenewDays reads the clock. Half of 30 gives "15", stored under
        // RENEW_DAYS as a string.
        val info = CustomerData.RenewInfo().apply { tokenDate = Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30) + 60_000) }
        utility.storeRenewDays(info)
        assertEquals("15", utility.getUserDetailsByKey(Utility.RENEW_DAYS))
    }

    private fun product(id: String) = ProductModel().apply { product_id = id }
}
