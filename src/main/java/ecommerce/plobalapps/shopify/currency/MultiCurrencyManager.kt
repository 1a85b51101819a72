/*
 * Fetches localized currency data as a JSONArray from LocalizationService. The request runs on a
 * new thread, and the result is delivered to CurrencyObserver on the main thread. The
 * three-argument constructor must run first, since it sets up the buy client and creates the
 * service that loadCurrencies uses. Every CurrencyObserver callback has an empty body, so the
 * result and any error are received with no further effect.
 */
package ecommerce.plobalapps.shopify.currency

import android.content.Context
import ecommerce.plobalapps.shopify.api.LocalizationService
import ecommerce.plobalapps.shopify.common.SDKUtility
import io.reactivex.disposables.Disposable
import io.reactivex.Observer
import io.reactivex.Single
import org.json.JSONArray

class MultiCurrencyManager() {
    private var plobalMultiCurrencyList: String? = null
    private var defaultCurrency: String = ""
    private var context: Context? = null
    lateinit var multiCurrencyInteractor: LocalizationService
    private var sdkUtility: SDKUtility? = null

    constructor(plobalMultiCurrencyList: String, context: Context?, defaultCurrency: String) : this()
    {
        this.plobalMultiCurrencyList = plobalMultiCurrencyList
        this.context= context
        this.defaultCurrency = defaultCurrency
        sdkUtility = SDKUtility.getInstance(this.context)
        sdkUtility!!.initializeBuyClient()
        multiCurrencyInteractor = LocalizationService(SDKUtility.getNoCacheGraphClient())
    }

    fun loadCurrencies() {
        // The !! throws a NullPointerException if the service returns null instead of a Single. On
        // an instance from the no-argument constructor the lateinit service is unset, and reading
        // it throws instead.
        val observable: Single<JSONArray> = multiCurrencyInteractor.fetchLocalizedJson(this.context,plobalMultiCurrencyList,defaultCurrency)!!
        observable
                .toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(MultiCurrencyManager.CurrencyObserver())
    }

    private class CurrencyObserver : Observer<JSONArray> {

        override fun onNext(t: JSONArray) {
            handleCurrencies(t)
        }



        private fun handleCurrencies(t: JSONArray) {

        }

        override fun onError(e: Throwable) {
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }
    }
}
