package ecommerce.plobalapps.shopify.api

import android.content.Context
import com.shopify.buy3.Storefront
import com.shopify.buy3.i
import ecommerce.plobalapps.shopify.storefront.mapper.LocalizationMapper
import ecommerce.plobalapps.shopify.storefront.model.ShopifyException
import ecommerce.plobalapps.shopify.graphql.query.CountryLocalizationDefinition
import ecommerce.plobalapps.shopify.storefront.repository.LocalizationRepository
import ecommerce.plobalapps.shopify.graphql.repository.StorefrontException
import io.a.j_2
import io.a.n
import org.json.JSONArray

/**
 * graphClient must be non-null: the !! throws NullPointerException when the service is
 * constructed.
 */
class LocalizationService(graphClient: i?) {

    private var repository: LocalizationRepository? = LocalizationRepository(graphClient!!)

    fun fetchLocalizedJson(context: Context?, currencyCode: String?, defaultCurrency: String): j_2<JSONArray> {
        // The definition and the second argument are always empty strings; currencyCode and
        // defaultCurrency are used only when mapping the result.
        val shopifyRequest = repository!!.fetchLocalization(CountryLocalizationDefinition(""), "")
        return shopifyRequest.b { localization ->
            convertLocalization(context, currencyCode, defaultCurrency, localization)
        }.c { error ->
            mapError(error)
        }
    }

    private fun convertLocalization(
        context: Context?,
        currencyCode: String?,
        defaultCurrency: String,
        localization: Storefront.Localization
    ): JSONArray {
        return LocalizationMapper.toJsonArray(context, localization, currencyCode, defaultCurrency)
    }

    /**
     * A StorefrontException is replaced by a ShopifyException that keeps only its message; any
     * other error passes through unchanged.
     */
    private fun mapError(error: Throwable): n<JSONArray> {
        return j_2.a(
            when (error) {
                is StorefrontException -> ShopifyException(error.message)
                else -> error
            }
        )
    }
}
