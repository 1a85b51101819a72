package ecommerce.plobalapps.shopify.storefront.mapper

import android.content.Context
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.storefront.model.ShopifyException
import org.json.JSONArray
import org.json.JSONObject

/** Turns the shop's localization into the list of countries and currencies the app offers. */
object LocalizationMapper {

    /**
     * One entry per country the shop sells to: {"country", "country_code", "currency",
     * "currency_name", "symbol", "format", "is_default"}. currencyList is the app's multi-currency
     * list ([{"currency", "format"}]); when given, only the countries paying in one of its
     * currencies are kept, with that entry's money format, and a currency of the list that no
     * country of the shop pays in is an error. Otherwise every country is kept and the format is
     * the currency's symbol before the amount. is_default marks the countries paying in
     * defaultCurrency.
     */
    @JvmStatic
    fun toJsonArray(context: Context?, localization: Storefront.Localization, currencyList: String?,
                    defaultCurrency: String): JSONArray {
        val formats = LinkedHashMap<String, String>()
        if (!currencyList.isNullOrEmpty()) {
            val list = JSONArray(currencyList)
            for (i in 0 until list.length()) {
                val entry = list.getJSONObject(i)
                formats[entry.getString("currency")] = entry.optString("format")
            }
        }
        val countries = localization.availableCountries ?: emptyList()
        val offered = countries.map { it.currency.isoCode?.name }
        formats.keys.firstOrNull { it !in offered }?.let {
            throw ShopifyException("$it is not a currency of the shop")
        }
        val result = JSONArray()
        for (country in countries) {
            val currency = country.currency
            val code = currency.isoCode?.name ?: continue
            if (formats.isNotEmpty() && code !in formats) continue
            result.put(JSONObject()
                .put("country", country.name)
                .put("country_code", country.isoCode?.name)
                .put("currency", code)
                .put("currency_name", currency.name)
                .put("symbol", currency.symbol)
                .put("format", formats[code] ?: currency.symbol + "{{amount}}")
                .put("is_default", code == defaultCurrency))
        }
        return result
    }
}
