package ecommerce.plobalapps.shopify.graphql.query

import com.shopify.buy3.Storefront

/**
 * Localization query definition: queries the available countries when no country is specified,
 * otherwise the country of the current context.
 */
class CountryLocalizationDefinition(countrySpecified : String) : Storefront.LocalizationQueryDefinition {
    private val countryCode : String = countrySpecified

    /**
     * Define method to specify the fields to fetch from the Localization query.
     * @param q is the LocalizationQuery object to configure the query.
     */

    override fun define(q: Storefront.LocalizationQuery?){
        // Only the empty string selects the available-countries list; any other value, blank ones
        // included, selects the single context country.
        if (countryCode.isEmpty()) {
            // With a null q nothing is added to the query.
            q?.availableCountries { addCountryFields(it)}
        } else {
            q?.country { addCountryDetails( it) }
        }

    }

    /**
     * addCountryFields Method to add specific fields to query for available countries.
     */
    private fun addCountryFields( v : Storefront.CountryQuery) {
        // Requests the same fields as addCountryDetails, so both branches yield the same country
        // shape.
        v.currency { addCurrencyFields( it ) } .name().isoCode().unitSystem()
    }

    /**
     * addCurrencyFields Method to add specific fields to query for currency details.
     */
    private fun addCurrencyFields( v: Storefront.CurrencyQuery ) {
        v.isoCode() .name() . symbol()
    }

    /**
     * addCountryDetails Method to add specific fields to query for country details.
     */
    private fun addCountryDetails(v : Storefront.CountryQuery) {
        v.currency { addCurrencyDetails(it)}.name().isoCode().unitSystem()
    }

    /**
     * addCurrencyDetails Method to add specific fields to query for currency details.
     */
    private fun addCurrencyDetails( v: Storefront.CurrencyQuery ){
        v . isoCode() .name(). symbol()
    }
}
