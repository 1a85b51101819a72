/*
 * Fetches the shop's localization from the Storefront GraphQL API and turns it into a JSONArray
 * for callers that work with JSON. fetchLocalizedJson asks LocalizationRepository for the
 * localization and maps the result with LocalizationMapper, using the caller's currency settings.
 * Failures are rewrapped: a StorefrontException becomes a ShopifyException with the same message,
 * and any other error passes through unchanged.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import com.shopify.buy3.Storefront
import com.shopify.buy3.GraphClient
import ecommerce.plobalapps.shopify.storefront.mapper.LocalizationMapper
import ecommerce.plobalapps.shopify.storefront.model.ShopifyException
import ecommerce.plobalapps.shopify.graphql.query.CountryLocalizationDefinition
import ecommerce.plobalapps.shopify.graphql.repository.LocalizationRepository
import ecommerce.plobalapps.shopify.graphql.repository.StorefrontException
import io.reactivex.Single
import io.reactivex.SingleSource
import org.json.JSONArray

class LocalizationService(graphClient: GraphClient?) {

    /**
     * The non-null assertion throws when graphClient is null, at construction, before any request
     * can be made.
     */
    private val repository = LocalizationRepository(graphClient!!)

    fun fetchLocalizedJson(context: Context?, currencyCode: String?, defaultCurrency: String): Single<JSONArray> {
        val shopifyRequest = repository.fetchLocalization(CountryLocalizationDefinition(""), "")
        return shopifyRequest.map { localization ->
            convertLocalization(context, currencyCode, defaultCurrency, localization)
        }.onErrorResumeNext { error: Throwable ->
            mapError(error)
        }
    }

    private fun convertLocalization(
        context: Context?,
        currencyCode: String?,
        defaultCurrency: String,
        localization: Storefront.Localization
    ): JSONArray {
        // context and currencyCode may be null; they are handed to the mapper as given, together
        // with the default currency.
        return LocalizationMapper.toJsonArray(context, localization, currencyCode, defaultCurrency)
    }

    private fun mapError(error: Throwable): SingleSource<JSONArray> {
        return Single.error(
            when (error) {
                is StorefrontException -> ShopifyException(error.message)
                else -> error
            }
        )
    }
}
