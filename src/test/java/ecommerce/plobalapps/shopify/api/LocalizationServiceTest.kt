/*
 * Checks the shop's localization lookup under Robolectric. Each test starts from a reset session
 * with the served app config stored, then calls fetchLocalizedJson and blocks on its result. One
 * test goes through a MultiCurrencyManager's interactor with the app's two currencies and reads
 * the JSONArray of country entries. The other calls LocalizationService directly with a currency
 * the shop does not sell and inspects the one error it emits.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.currency.MultiCurrencyManager
import ecommerce.plobalapps.shopify.storefront.model.ShopifyException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The shop's currencies by country, from the Storefront localization of stubs/server. */
@RunWith(RobolectricTestRunner::class)
class LocalizationServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Inside a raw string, ${'$'} writes a literal dollar sign, because a bare $ followed by a
     * brace would start a template.
     */
    private val appCurrencies = """[{"currency": "INR", "format": "₹ {{amount}}"}, {"currency": "USD", "format": "${'$'}{{amount}} USD"}]"""

    @Before
    fun storeTheAppConfig() {
        // The session is reset before the app config is stored, so no state from an earlier test
        // reaches the lookup.
        TestSession.reset()
        Utility.getInstance(context).storeEcomm(TestSession.appConfig(context))
    }

    @Test
    fun listsTheCountriesPayingInTheAppsCurrencies() {
        val manager = MultiCurrencyManager(appCurrencies, context, "USD")
        val countries = manager.multiCurrencyInteractor.fetchLocalizedJson(context, appCurrencies, "USD").blockingGet()
        assertEquals(2, countries.length())
        val india = countries.getJSONObject(0)
        // The India entry is checked field by field in this key order. With USD passed as the
        // default currency, only the second entry is marked default.
        assertEquals(listOf("India", "IN", "INR", "₹", "₹ {{amount}}", false),
            listOf("country", "country_code", "currency", "symbol", "format", "is_default").map { india.get(it) })
        assertTrue(countries.getJSONObject(1).getBoolean("is_default"))
    }

    @Test
    fun aCurrencyTheShopDoesNotSellInIsAnError() {
        val error = LocalizationService(SDKUtility.getNoCacheGraphClient())
            .fetchLocalizedJson(context, """[{"currency": "EUR"}]""", "INR").test().await().errors().single()
        assertTrue(error is ShopifyException)
        assertTrue(error.message!!.contains("EUR"))
    }
}
