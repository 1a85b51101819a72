/*
 * Drives the library's request codes for shop content through LibraryClient under Robolectric and
 * checks the bundles that come back. That content covers pages, policies, contacts, module
 * configs, currencies, scanned codes and integrations. Each test sends a code, sometimes with a
 * Bundle of arguments, then reads REQUEST_STATUS and the keys that code answers, many of which are
 * resource strings resolved through client.string. Some tests first rewrite the stored app config
 * with storeConfig so the request sees changed settings. Some wait on background work with
 * TestSession.until before asserting. Currency choices live in the process-wide AppConfig.appData,
 * so they are put back after every test.
 */
package ecommerce.plobalapps.shopify.common

import android.os.Bundle
import com.google.gson.Gson
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.CurrencyModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.LayoutModel
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.AppSession
import plobalapps.android.baselib.utils.CleverTapHelper

/** RequestHandler's content codes, through the library's service, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class ContentCodesTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var client: LibraryClient
    /**
     * Read when JUnit builds the test instance, before the test method runs, so forgetTheCurrency
     * can restore whatever format a currency test overwrote.
     */
    private val currencyFormat = AppConfig.appData.currency_format

    /**
     * Runs before each test, so every test talks through its own LibraryClient.
     */
    @Before
    fun connect() {
        client = LibraryClient(context)
    }

    /**
     * AppConfig.appData outlives the test instance; without this reset, the currency and format
     * chosen through code 60 would carry into later tests and change their prices.
     */
    @After
    fun forgetTheCurrency() {
        AppConfig.appData.selectedCurrency = null
        AppConfig.appData.currency_format = currencyFormat
    }

    /** Stores the served app config with a change to its settings. */
    private fun storeConfig(change: (JSONObject) -> Unit) {
        // Takes the config TestSession serves and lets the caller edit its nested "settings"
        // object in place, then stores the whole config. It must run before the request that is
        // meant to see the change, as in the gate test, which switches off the info page before
        // code 11.
        val config = TestSession.appConfig(context)
        change(config.getJSONObject("settings"))
        Utility.getInstance(context).storeEcomm(config)
    }

    /**
     * Parses a reply's TAG string as a JSON array and keeps each element's "title" in array order.
     */
    private fun titles(json: String?) = JSONArray(json).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("title") } }

    /**
     * Keys are resource ids turned into strings through client.string, so they match the keys the
     * handler reads; R.string.keywords to "NOPE" puts "NOPE" under the keywords string.
     */
    private fun bundleOf(vararg entries: Pair<Int, String>) = Bundle().apply { entries.forEach { putString(client.string(it.first), it.second) } }

    // -- pages, policies, contact us, shop

    @Test
    fun code11AnswersThePublishedPagesLessTheHiddenOnes() {
        // `!!` turns a missing reply into an immediate exception rather than a later assertion
        // message.
        val reply = client.request(11)!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        // Only two titles are expected, in the served order, so any page marked hidden must have
        // been left out of the answer.
        assertEquals(listOf("About us", "Size guide"), titles(reply.getString("TAG")))
        assertEquals("https://shop.example/pages/size-guide", JSONArray(reply.getString("TAG")).getJSONObject(1).getString("url"))
    }

    @Test
    fun code38AnswersTheShopsPolicies() {
        val reply = client.request(38)!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals(listOf("Privacy policy", "Refund policy", "Terms of service"), titles(reply.getString("TAG")))
    }

    @Test
    fun code61LoadsTheShopWithItsGiftCardFlagForTheCheckoutConfig() {
        assertTrue(client.request(61)!!.getBoolean("REQUEST_STATUS"))
        assertEquals("INR", AppConfig.appData.currency)
        // The shop response reaches the package preferences in the background, so this polls until
        // it mentions has_gift_cards. Without the wait, the code 26 config request could read the
        // preferences before the flag is there.
        TestSession.until { context.getSharedPreferences(context.packageName, 0).getString("SHOP_RESPONSE", "")!!.contains("has_gift_cards") }
        // Code 26 with TAG set to the config string answers the checkout config, whose gift-card
        // flag the test expects from the stored shop response.
        val config = client.request(26, Bundle().apply { putString("TAG", client.string(R.string.config)) })!!
        assertTrue(config.getBoolean(client.string(R.string.has_gift_card)))
    }

    @Test
    fun code21LoadsTheShopThenAnswersItsContacts() {
        // The first code 21 call only loads the shop and answers TAG null; the second answers the
        // contacts, so the two calls cannot be swapped.
        val first = client.request(21)!!
        assertTrue(first.getBoolean("REQUEST_STATUS"))
        assertNull(first.getString("TAG"))
        val contacts = JSONObject(client.request(21)!!.getString("TAG")!!)
        assertEquals("support@shop.example", contacts.getString(client.string(R.string.contact_email)))
        assertEquals("+91 80 4000 1234", contacts.getString(client.string(R.string.contact_number)))
        // The contacts object holds exactly the email and the number, nothing more.
        assertEquals(2, contacts.length())
    }

    // -- library start and module configs

    @Test
    fun code14StartsTheLibraryWithTheStoredWishList() {
        // The wish-list row is written to the cart database before code 14, so the library start
        // has something to load into the session.
        CartDatabaseHelper(context).addWishListItem("1003", Gson().toJson(ProductModel().apply { product_id = "1003"; title = "Canvas Sneakers" }))
        // Set false first, so the assertion after the request shows that code 14 itself switched
        // it on.
        AppConfig.appData.is_myaccount_webview = false
        assertTrue(client.request(14)!!.getBoolean("REQUEST_STATUS"))
        assertTrue(AppConfig.appData.is_myaccount_webview)
        // The session's wish list fills asynchronously; takeIf gives null while it is empty, so
        // until keeps polling and returns the list once it holds items.
        val wishList = TestSession.until { AppSession.getInstance(context).wishListItems.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Canvas Sneakers"), wishList.map { it.product.title })
    }

    @Test
    fun code34AnswersTheMorePageConfig() {
        // Code 34 answers the module config named by TAG, here the more page, with each value
        // under a resource-string key.
        val reply = client.request(34, Bundle().apply { putString("TAG", client.string(R.string.more_page)) })!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals("Contact us", reply.getString(client.string(R.string.tag_showContactUs_title)))
        assertEquals("Info", reply.getString(client.string(R.string.tag_info_title)))
        assertEquals("native", reply.getString(client.string(R.string.tag_more_webview_type)))
        assertTrue(reply.getBoolean(client.string(R.string.tag_multi_currency)))
        // The currency list comes as a JSON string, not a parcelable list, and holds two entries.
        assertEquals(2, JSONArray(reply.getString(client.string(R.string.tag_multi_currency_list))).length())
    }

    @Test
    fun code34AnswersTheCategoryTabOfItsFeature() {
        // With send_list true the tab's layout blocks are read back as a parcelable list under the
        // list key.
        val request = Bundle().apply { putString("TAG", client.string(R.string.category_tab)); putBoolean("send_list", true) }
        val reply = client.request(34, request)!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        @Suppress("DEPRECATION")
        val blocks = reply.getParcelableArrayList<LayoutModel>(client.string(R.string.list))!!
        // The banner block comes first and the two category blocks follow it, in that order.
        assertEquals(listOf("category-banner", "4002", "4003"), blocks.map { it.id })
        assertEquals(listOf("banner", "category", "category"), blocks.map { it.type })
    }

    // -- currency, QR codes, integrations

    @Test
    fun code60ListsTheAppsCurrencies() {
        // Without arguments code 60 lists every currency and puts the currently selected one, INR
        // here, under ID.
        val reply = client.request(60)!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        @Suppress("DEPRECATION")
        val currencies = reply.getParcelableArrayList<CurrencyModel>(client.string(R.string.list))!!
        assertEquals(listOf("INR", "USD"), currencies.map { it.currency })
        @Suppress("DEPRECATION")
        assertEquals("INR", reply.getParcelable<CurrencyModel>("ID")!!.currency)
    }

    @Test
    fun code60TakesTheChosenCurrencysFormat() {
        // "{{amount}}" marks where the number goes and the escaped dollar is a literal sign, so
        // "19.9" should format as "$19.90" with two decimals.
        val usd = CurrencyModel().apply { currency = "USD"; currency_format = "\${{amount}}" }
        // A CurrencyModel under ID selects that currency; the selection stays in AppConfig.appData
        // until forgetTheCurrency runs.
        val reply = client.request(60, Bundle().apply { putParcelable("ID", usd) })!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals("\$19.90", CleverTapHelper.getInstance(context).formatPrice("19.9"))
    }

    @Test
    fun code57FindsTheTargetOfAScannedCode() {
        // A known scanned code resolves to its target type under TAG and the target's id under ID.
        val reply = client.request(57, bundleOf(R.string.keywords to "VIKA-TEE"))!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals("product", reply.getString("TAG"))
        assertEquals("1001", reply.getString("ID"))
    }

    @Test
    fun code57SearchesForAnUnknownCode() {
        // An unknown code still answers true, but as a search, with the scanned text echoed under
        // the keywords key.
        val reply = client.request(57, bundleOf(R.string.keywords to "NOPE"))!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals("search", reply.getString("TAG"))
        assertEquals("NOPE", reply.getString(client.string(R.string.keywords)))
    }

    @Test
    fun code59AnswersTheLocalDeliverySlots() {
        // Only the type and the details' url are set, so the request carries the slot endpoint
        // inside the serialized integration.
        val delivery = IntegrationsModel().apply {
            type = "local_delivery"
            detailsObject = CartLocalDeliveryModel().apply { url = "https://api.vendor.example/local-delivery/time-slots?shop=shop.example" }
        }
        val request = bundleOf(R.string.type to "local_delivery").apply {
            putString("TAG", client.string(R.string.cart)); putSerializable("local_delivery", delivery)
        }
        val reply = client.request(59, request)!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        // Days come under the list key as a JSON string: three days, the first with three slots in
        // time order.
        val days = JSONArray(reply.getString(client.string(R.string.list)))
        assertEquals(3, days.length())
        assertEquals(listOf("10:00-13:00", "14:00-17:00", "18:00-21:00"), days.getJSONObject(0).getJSONArray("slots").let { s -> (0 until s.length()).map { s.getString(it) } })
    }

    @Test
    fun code59AnswersLimeSpotsRelatedProducts() {
        // Both edits land in the stored settings before code 61 reloads the shop: the integration
        // is switched on and out-of-stock products are hidden on the home screen.
        storeConfig {
            it.getJSONObject("integrations").getJSONObject("limespot").put("enabled", true)
            it.getJSONObject("home").put("show_out_of_stock_products", false)
        }
        // Code 61 only loads the shop ahead of the integration request; its reply is not checked.
        client.request(61)
        val request = bundleOf(R.string.type to "Related").apply { putString("TAG", "LIMESPOT"); putString("ID", "1006") }
        val reply = client.request(59, request)!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        // Related products for id 1006 come back as a comma-separated id string, in the order
        // answered.
        assertEquals("1005,1002", reply.getString(client.string(R.string.id_list)))
        // Popular products for the home screen come with the home screen's out-of-stock setting.
        val popular = bundleOf(R.string.type to "Popular", R.string.tag_analytics_macro_source_screen to client.string(R.string.source_screen_home))
        popular.putString("TAG", "LIMESPOT")
        // The default of true makes a missing key fail the assertion, so false can only come from
        // the stored home setting.
        assertFalse(client.request(59, popular)!!.getBoolean(client.string(R.string.json_key_show_out_of_stock_products), true))
    }

    // -- fixed answers, gates, unknown codes

    @Test
    fun code19AnswersFalseAnd3And7AnswerNothing() {
        // Codes 3 and 7 go out through send without a reply being read; after the code 19 request
        // answers false, reply with 1 must give null for both.
        client.send(3)
        client.send(7)
        assertFalse(client.request(19)!!.getBoolean("REQUEST_STATUS"))
        assertNull(client.reply(3, 1))
        assertNull(client.reply(7, 1))
    }

    @Test
    fun anUnknownCodeAnswersNothing() {
        // Code 5 is not a code the handler answers, so it gets the same treatment as 3 and 7.
        client.send(5)
        assertFalse(client.request(19)!!.getBoolean("REQUEST_STATUS"))
        assertNull(client.reply(5, 1))
    }

    @Test
    fun aGatedCodeWithItsSwitchOffAnswersFalse() {
        // Code 11 is gated by the info switch under overflow; with it off the request answers
        // false and leaves TAG null.
        storeConfig { it.getJSONObject("overflow").getJSONObject("info").put("show", false) }
        val reply = client.request(11)!!
        assertFalse(reply.getBoolean("REQUEST_STATUS"))
        assertNull(reply.getString("TAG"))
    }
}
