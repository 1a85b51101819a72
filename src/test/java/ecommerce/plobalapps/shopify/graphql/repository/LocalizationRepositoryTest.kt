/*
 * Builds a GraphClient for shop.example directly, with no stored app config. It runs
 * LocalizationRepository.fetchLocalization with a CountryLocalizationDefinition. The country
 * helper passes the same code both to the definition and as the second argument, and takes the
 * localization's country. An empty code is used to read the shop's list of available countries.
 */
package ecommerce.plobalapps.shopify.graphql.repository

import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.graphql.query.CountryLocalizationDefinition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Against the stub server's shop (stubs/data.json). */
@RunWith(RobolectricTestRunner::class)
class LocalizationRepositoryTest {

    /**
     * The default token is the one the stub accepts; any other token is expected to be refused.
     */
    private fun repository(token: String = "storefront-token-of-shop-example") = LocalizationRepository(
        GraphClient.builder(RuntimeEnvironment.getApplication()).shopDomain("shop.example").accessToken(token).build()
    )

    private fun country(code: String) =
        repository().fetchLocalization(CountryLocalizationDefinition(code), code).blockingGet().country

    @Test
    fun readsTheShopsCountriesWithTheirCurrencies() {
        val countries = repository().fetchLocalization(CountryLocalizationDefinition(""), "").blockingGet()
            .availableCountries
        // The countries are compared in the order they are served, so India is at index 0.
        assertEquals(listOf("IN", "US", "GB", "CA"), countries.map { it.isoCode.name })
        val india = countries[0]
        assertEquals("India", india.name)
        assertEquals(Storefront.UnitSystem.METRIC_SYSTEM, india.unitSystem)
        assertEquals(Storefront.CurrencyCode.INR, india.currency.isoCode)
        assertEquals("Indian Rupee", india.currency.name)
        assertEquals("₹", india.currency.symbol)
    }

    @Test
    fun readsOneCountry() {
        val canada = country("CA")
        assertEquals(Storefront.CountryCode.CA, canada.isoCode)
        assertEquals(Storefront.CurrencyCode.CAD, canada.currency.isoCode)
    }

    @Test
    fun answersAnUnknownCountryCodeWithTheShopsCountry() {
        // The unknown code ZZ is answered with IN, the shop's own country.
        assertEquals(Storefront.CountryCode.IN, country("ZZ").isoCode)
    }

    @Test
    fun reportsARefusedCallAsStorefrontException() {
        // test().await() collects the error instead of throwing it, and single() requires exactly
        // one error. That error must be a StorefrontException whose message contains 401.
        val error = repository("wrong-token").fetchLocalization(CountryLocalizationDefinition(""), "")
            .test().await().errors().single()
        assertTrue(error is StorefrontException)
        assertTrue(error.message!!.contains("401"))
    }
}
