/*
 * Checks ShopHandler.fetchCountries, which answers the shop's countries as models with their
 * provinces. Setup resets the session and stores the app config. filterByCurrencies turns on the
 * currency flag and writes a mapping keyed by country name; after that, only the mapped countries
 * are answered, in the shop's own order. The last test passes the all-countries tag and then
 * switches the shop URL to see the full country list used.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.os.Bundle
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.common.Utility
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The shop's countries from the Admin API of stubs/server (data "admin_countries", "all_countries"). */
@RunWith(RobolectricTestRunner::class)
class ShopHandlerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use opens the preferences again. commit() writes synchronously, so the
     * handler sees the change at once.
     */
    private val store get() = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    @Before
    fun storeTheAppConfig() {
        TestSession.reset()
        Utility.getInstance(context).storeEcomm(TestSession.appConfig(context))
    }

    private fun countries(args: Bundle? = null) = ShopHandler(context, args).fetchCountries().blockingFirst()

    private fun filterByCurrencies(vararg names: String) {
        // For ("India", "Canada") this builds {"India": ["INR", "₹{{amount}}"], "Canada": ["INR",
        // "₹{{amount}}"]}. The checks here look only at the country names that survive.
        val mapping = names.joinToString(",", "{", "}") { "\"$it\": [\"INR\", \"₹{{amount}}\"]" }
        store.edit().putBoolean(context.getString(R.string.tag_shopify_currency), true)
            .putString(context.getString(R.string.tag_shopify_country_list), mapping).commit()
    }

    @Test
    fun readsTheCountriesWithTheirProvinces() {
        val countries = countries()
        assertEquals(listOf("India", "United States", "United Kingdom", "Canada"), countries.map { it.name })
        assertEquals(listOf("Karnataka", "Maharashtra"), countries[0].provinces.map { it.name })
        // The United Kingdom entry has an empty province list.
        assertEquals(0, countries[2].provinces.size)
    }

    @Test
    fun keepsOnlyTheCountriesOfTheCurrencyList() {
        filterByCurrencies("India", "Canada")
        assertEquals(listOf("India", "Canada"), countries().map { it.name })
    }

    @Test
    fun aShopSellingEverywhereAnswersTheCachedListOfAllCountries() {
        val allCountries = Bundle().apply { putString(context.getString(R.string.tag_all_countries_api), "") }
        // With the tag passed, this shop answers no countries, yet the full list is cached on
        // Utility, with India at index 4.
        assertEquals(0, countries(allCountries).size)
        assertEquals("India", JSONArray(Utility.getInstance(context).allCountriesResponse).getString(4))

        Utility.getInstance(context).storeEcomm(TestSession.appConfig(context).put("shop_url", "world.example"))
        // A shop at world.example answers nine countries. The mapping then keeps India and Japan
        // in that list's order, not in the order given to it.
        assertEquals(9, countries().size)
        filterByCurrencies("Japan", "India")
        assertEquals(listOf("India", "Japan"), countries().map { it.name })
    }
}
