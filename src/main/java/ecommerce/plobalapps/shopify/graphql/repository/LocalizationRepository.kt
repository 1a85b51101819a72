package ecommerce.plobalapps.shopify.graphql.repository

import com.shopify.buy3.Storefront
import com.shopify.buy3.GraphClient
import ecommerce.plobalapps.shopify.graphql.RxGraphCallUtil
import ecommerce.plobalapps.shopify.graphql.util.Preconditions
import io.reactivex.Single

/**
 * LocalizationRepository class to provide methods for fetching localization information from the data source.
 */
class LocalizationRepository() {
    private var graphClient: GraphClient? = null

    /**
     * Use this constructor; with the no-arg one graphClient stays null and fetchLocalization
     * throws at graphClient!!.
     */
    constructor(graphClient : GraphClient) : this() {
        this.graphClient = Preconditions.checkNotNull(graphClient, "graphClient == null")
    }


    /**
     * Fetches the localization information using the provided LocalizationQueryDefinition and country code.
     *
     * @param localizationQueryDefinition The definition for the localization query.
     * @param countrySpecified The country code for which the localization information is requested.
     * @return A stream emitting the Localization result, subscribed on the IO scheduler.
     */
    fun fetchLocalization(
        localizationQueryDefinition : Storefront.LocalizationQueryDefinition?,
        countrySpecified : String
    ): Single<Storefront.Localization> {

        // The definition's country branch reads the country from this directive, so pass it the
        // same country code given here.
        var inContextDirective : Storefront.InContextDirective = Storefront.InContextDirective()

        // Set the country code in the InContextDirective if a country is specified.
        if( countrySpecified.isNotEmpty()) {
            inContextDirective.country = (Storefront.CountryCode.fromGraphQl(countrySpecified))
        }

        // The directive is sent only when a country was set; otherwise the query carries no
        // directive at all.
        val customInContextDirectiveList  = if ( inContextDirective.country != null ) listOf(inContextDirective) else listOf()

        // Creating the query using the specified query definition and InContextDirective.
        val query = Storefront.query(customInContextDirectiveList)
        {
            addLocalizationQuery(localizationQueryDefinition, it)
        }

        return RxGraphCallUtil.rxGraphQueryCall(graphClient!!.queryGraph(query))
            .map(Storefront.QueryRoot::getLocalization)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    /**
     * Adds the localization query to the root query.
     *
     * @param definition The localization query definition.
     * @param q The query root query.
     */
    private fun addLocalizationQuery(definition : Storefront.LocalizationQueryDefinition?, q : Storefront.QueryRootQuery) {
        // A null definition is passed on unchanged.
        q.localization(definition)
    }
}
