package ecommerce.plobalapps.shopify.currency

import android.content.Context
import ecommerce.plobalapps.shopify.api.LocalizationRepository
import ecommerce.plobalapps.shopify.common.SDKUtility
import io.a.b.b_2
import io.a.h_2
import io.a.j_2
import org.json.JSONArray

class MultiCurrencyManager() {
    private var plobalMultiCurrencyList: String? = null
    private var defaultCurrency: String = ""
    private var context: Context? = null
    lateinit var multiCurrencyInteractor: LocalizationRepository
    private var sdkUtility: SDKUtility? = null

    constructor(plobalMultiCurrencyList: String, context: Context?, defaultCurrency: String) : this()
    {
        this.plobalMultiCurrencyList = plobalMultiCurrencyList
        this.context= context
        this.defaultCurrency = defaultCurrency
        sdkUtility = SDKUtility.getInstance(this.context)
        sdkUtility!!.initializeBuyClient()
        multiCurrencyInteractor = LocalizationRepository(SDKUtility.getNoCacheGraphClient())
    }

    fun loadCurrencies() {
        val observable: j_2<JSONArray> = multiCurrencyInteractor.fetchLocalizedJson(this.context,plobalMultiCurrencyList,defaultCurrency)!!
        observable
                .b()
                .b(io.a.i.a_2.c())
                .a(io.a.a.b.a_2.a())
                .a(MultiCurrencyManager.CurrencyObserver())
    }

    private class CurrencyObserver : h_2<JSONArray> {

        override fun onNext(t: JSONArray) {
            handleCurrencies(t)
        }



        private fun handleCurrencies(t: JSONArray) {

        }

        override fun onError(e: Throwable) {
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: b_2) {
        }
    }
}
