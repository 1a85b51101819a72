/*
 * Fetches a country list over OkHttp with Basic auth built from the app API key and token, and
 * turns it into CountryModel lists with optional provinces. fetchCountries only configures the
 * client and request; the blocking call runs per subscription in executeCountryRequest, which
 * hands the body to parseCountries. Parsing takes one of three routes: with the all-countries tag
 * in args, it caches the raw body and yields an empty list; with a wildcard code, it builds
 * name-only entries from that cache; otherwise, it reads full "countries" objects. When the
 * currency flag in shared preferences is on, only countries named in the stored mapping are kept.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.os.Bundle
import android.util.Base64
import ecommerce.plobalapps.shopify.AppConstants
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.json.JSONArray
import org.json.JSONObject
import plobalapps.android.baselib.handler.BaseHandler
import plobalapps.android.baselib.model.CountryModel
import java.util.concurrent.TimeUnit

class ShopHandler(private val context: Context, private val args: Bundle?) : BaseHandler() {
    companion object {
        private const val TAG = "ShopHandler"

        /**
         * Runs synchronously on the subscribing thread and emits either one onNext or one onError;
         * it does not call onComplete.
         */
        private fun executeCountryRequest(
                client: OkHttpClient,
                request: Request.Builder,
                shopHandler: ShopHandler,
                subscriber: ObservableEmitter<ArrayList<CountryModel>>
        ) {

            try {
                val response = client.newCall(request.build()).execute()
                val countries = if (response.isSuccessful) {
                    val data = response.body().string()
                    shopHandler.parseCountries(data)
                } else null

                response.close()
                // countries is null when the HTTP status was not successful or the body could not be read.
                if (countries != null) subscriber.onNext(countries)
                else subscriber.onError(Throwable(""))

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                // parseCountries catches its own parse errors, so exceptions here come mainly from
                // the network call or from reading the mapping in preferences.
                subscriber.onError(e)
            }
        }
    }

    private val utility: Utility = Utility.getInstance(context)

    fun fetchCountries(): Observable<ArrayList<CountryModel>> {
        // The default endpoint comes from utility; args carrying the all-countries tag replace it
        // with a fixed JSON asset URL, and only the key's presence matters.
        var url = utility.getURL(24)
        // Each call to fetchCountries builds a fresh client with one-minute timeouts and the
        // authenticator below.
        val client = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .authenticator(AuthHeaderAuthenticator()).build()

        if (args != null)
            if (args.containsKey(context.resources.getString(AppConstants.StringResources.tag_all_countries_api)))
                url = "https://assets.example/assets/json/countries.json"

        val request = Request.Builder()
        request.url(url).get()
        val credential = utility.getApp_api_key() + ":" + utility.getApp_token()
        val data = credential.toByteArray()
        // NO_WRAP keeps newlines out of the header; for key "k" and token "t", "k:t" becomes
        // "Basic azp0".
        val auth = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP)

        request.addHeader("Authorization", auth)

        // Creation is deferred, so each subscription performs a new call from the same request
        // builder.
        return Observable.create { subscriber ->
            executeCountryRequest(client, request, this, subscriber)
        }
    }

    /**
     * Returns null only when parsing inside the try fails; the preference mapping is read before
     * the try, so malformed stored JSON throws to the caller.
     */
    private fun parseCountries(response: String): ArrayList<CountryModel>? {
        val countryList = ArrayList<CountryModel>()

        val sharedPreferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val isCurrencyEnabled = sharedPreferences.getBoolean(context.getString(AppConstants.StringResources.tag_shopify_currency), false)
        val mappedCountryList = sharedPreferences.getString(context.getString(AppConstants.StringResources.tag_shopify_country_list), null)

        val countryCodeMapping = mutableMapOf<String, ArrayList<String>>()

        // Each mapping key is a country name that maps to the first two entries of its array; only
        // the key set is used for filtering below.
        if (isCurrencyEnabled && mappedCountryList != null) {
            val mappedCountryListJO = JSONObject(mappedCountryList)
            mappedCountryListJO.keys().forEach {
                val jsonArray = mappedCountryListJO.get(it) as JSONArray
                val currencyAndFormatList = ArrayList<String>().apply {
                    add(jsonArray.getString(0))
                    add(jsonArray.getString(1))
                }
                countryCodeMapping[it] = currencyAndFormatList
            }
        }


        try {

            // In caching mode, the raw body is stored for later wildcard responses and the
            // subscriber receives an empty list.
            if (args != null) {
                if (args.containsKey(context.resources.getString(AppConstants.StringResources.tag_all_countries_api))) {
                    utility.setAllCountriesResponse(response)
                    return countryList
                }
            }


            // A plain substring test that matches only this exact spacing; the cached
            // all-countries text must be a JSON array of name strings, or the method returns null.
            if (response.contains("\"code\":\"*\"")) {
                val data = utility.getAllCountriesResponse()
                val allCountries = JSONArray(data)
                val len = allCountries.length()
                if (len > 0) {
                    for (i in 0 until len) {
                        val name = allCountries.getString(i)
                        // Example: with currency on and mapping keys {"Canada"}, names
                        // ["Canada","India"] give only Canada; with currency off both are kept.
                        if (isCurrencyEnabled && countryCodeMapping.keys.contains(name)) {
                            val country = CountryModel()
                            country.name = name
                            country.provinces = ArrayList<CountryModel>()
                            countryList.add(country)
                        } else if (!isCurrencyEnabled) {
                            val country = CountryModel()
                            country.name = name
                            country.provinces = ArrayList<CountryModel>()
                            countryList.add(country)
                        }
                    }
                }
                return countryList
            }

            // A response without "countries" yields an empty list rather than null.
            val jo = JSONObject(response)
            if (jo.has("countries")) {
                val countries = jo.getJSONArray("countries")
                val len = countries.length()
                if (len > 0) {
                    for (i in 0 until len) {
                        val country = countries.getJSONObject(i)
                        val name = country.getString("name")
                        if (isCurrencyEnabled && countryCodeMapping.keys.contains(name))
                            countryList.add(parseCountry(country, name))
                        else if (!isCurrencyEnabled) {
                            countryList.add(parseCountry(country, name))
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return null
        }
        return countryList
    }

    /**
     * id, tax, code and tax_name are required; a missing one throws, and parseCountries then
     * returns null for the whole list.
     */
    private fun parseCountry(countryJO: JSONObject, name: String): CountryModel {
        val country = CountryModel()
        val id = countryJO.getLong("id")
        val tax = countryJO.getDouble("tax")
        val code = countryJO.getString("code")
        val tax_name = countryJO.getString("tax_name")

        country.setId(id)
        country.setName(name)
        country.setTax(tax)
        country.setCode(code)
        country.setTax_name(tax_name)

        // Provinces are set only when the key exists, and each province requires id, country_id,
        // name, code, tax, tax_name and tax_type.
        if (countryJO.has("provinces")) {
            val provincesJA = countryJO.getJSONArray("provinces")
            val provinces = ArrayList<CountryModel>()
            val count = provincesJA.length()
            if (count > 0) {
                for (j in 0 until count) {
                    val provinceJO = provincesJA.get(j) as JSONObject
                    val province = CountryModel()

                    val p_id = provinceJO.getLong("id")
                    val countryId = provinceJO.getLong("country_id")
                    val pname = provinceJO.getString("name")
                    val p_code = provinceJO.getString("code")
                    val p_tax = provinceJO.getDouble("tax")
                    val p_tax_name = provinceJO.getString("tax_name")
                    val p_tax_type = provinceJO.getString("tax_type")

                    province.setId(p_id)
                    province.setCountry_id(countryId)
                    province.setName(pname)
                    province.setCode(p_code)
                    province.setTax(p_tax)
                    province.setTax_name(p_tax_name)
                    province.setTax_type(p_tax_type)

                    provinces.add(province)
                }
            }
            country.setProvinces(provinces)
        }


        return country
    }

    /**
     * OkHttp calls this on an authentication challenge. Because fetchCountries already sends the
     * same header, a retry happens only if the key or token changed in between; otherwise null
     * ends the attempt.
     */
    inner class AuthHeaderAuthenticator : Authenticator {
        override fun authenticate(route: Route, response: Response): Request? {
            val credential = utility.getApp_api_key() + ":" + utility.getApp_token()
            val data = credential.toByteArray()
            val auth = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP)
            if (auth == response.request().header("Authorization")) {
                return null // If we already failed with these credentials, don't retry.
            }

            return response.request().newBuilder()
                    .header("Authorization", auth)
                    .build()
        }
    }

}
