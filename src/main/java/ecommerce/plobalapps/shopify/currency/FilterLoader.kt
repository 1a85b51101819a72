/*
 * Covers two jobs for Storefront product filters: fetching the filter list for one category and
 * reporting it through an Android Messenger, and turning the filters a user selected into
 * Storefront.ProductFilter inputs for a product query. loadFilters runs the remote fetch on a new
 * thread and handles the result on the main thread. Both success and failure become a Message with
 * code 33, and its bundle carries a REQUEST_STATUS flag. buildFilters does not take part in that
 * path and only reads the models passed to it. Create instances with the three-argument
 * constructor, because loadFilters reads the category, context and messenger that it sets.
 */
package ecommerce.plobalapps.shopify.currency

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import com.shopify.graphql.support.Input
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.common.SDKUtility
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.json.JSONObject
import plobalapps.android.baselib.model.CategoryModel
import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.FilterValueModel
import java.util.ArrayList

/**
 * The no-argument primary constructor leaves categoryModel unset, so calling loadFilters on such
 * an instance throws when the lateinit property is read.
 */
class FilterLoader() {
    private lateinit var categoryModel: CategoryModel
    private var sdkUtility: SDKUtility? = null
    private var messenger: Messenger? = null
    private var context: Context? = null
    /**
     * Built once per instance, with the graph client taken from SDKUtility's no-cache getter at
     * construction time.
     */
    private val filterRemoteSource = FilterRemoteSource(SDKUtility.getNoCacheGraphClient())

    constructor(messenger: Messenger?, context: Context?, categoryModel: CategoryModel) : this() {
        this.sdkUtility = SDKUtility.getInstance(context)
        this.messenger = messenger
        this.context = context
        this.categoryModel = categoryModel

    }

    /**
     * Results reach the caller only through messenger, never as a return value. onSubscribe does
     * not keep the Disposable, so this method gives no way to cancel the fetch once it has
     * started.
     */
    fun loadFilters() {
        sdkUtility = SDKUtility.getInstance(context)
        // The category id chooses which filters are fetched. Each call fetches on a fresh thread,
        // and every callback below runs on the Android main thread.
        filterRemoteSource.fetchFilters(
                categoryModel.getCategory_id()
        )
                .toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<FilterModel>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: List<FilterModel>) {
                        sendFilterResults(t)
                    }

                    // The receiver finds the list under the key given by R.string.list, the same
                    // string that is also sent as TAG. The cast needs the emitted list to be an
                    // ArrayList at runtime. If it is not, or the context or messenger is null, or
                    // sending fails, the exception is passed to onError, so the receiver gets a
                    // failure message instead of nothing.
                    private fun sendFilterResults(filterModelsArrayList: List<FilterModel>) {
                        try {
                            // Success and failure share code 33, and receivers tell them apart by
                            // REQUEST_STATUS.
                            val msg = Message.obtain(null, 33)
                            val bundle = Bundle()
                            bundle.putBoolean("REQUEST_STATUS", true)
                            bundle.putString(
                                    "TAG",
                                    context!!.getString(R.string.list)
                            )
                            bundle.putParcelableArrayList(
                                    context!!.resources.getString(R.string.list),
                                    filterModelsArrayList as ArrayList<out FilterModel>?
                            )
                            msg.data = bundle
                            messenger!!.send(msg)
                        } catch (e: Exception) {
                            e.message
                            onError(e)
                        }
                    }

                    // Sends the failure message with the same code and TAG but no list. Any
                    // exception thrown here, such as from a null messenger, is swallowed, so a
                    // failure can go unreported.
                    override fun onError(e: Throwable) {
                        try {
                            val msg = Message.obtain(null, 33)
                            val bundle = Bundle()
                            bundle.putBoolean("REQUEST_STATUS", false)
                            bundle.putString(
                                    "TAG",
                                    context!!.getString(R.string.list)
                            )
                            msg.data = bundle
                            messenger!!.send(msg)
                        } catch (ignored: Exception) {
                        }
                    }

                    override fun onComplete() {

                    }
                })


    }

    /**
     * Returns an empty list for null or empty input. Otherwise it makes one ProductFilter per
     * selected value, so a filter with two selected vendors adds two entries. Entries follow the
     * order of the models and of their values.
     */
    fun buildFilters(appliedFilterList: ArrayList<FilterModel>?): ArrayList<Storefront.ProductFilter> {
        val filters: ArrayList<Storefront.ProductFilter> = ArrayList()
        if (appliedFilterList == null || appliedFilterList.size == 0) {
            return filters
        }
        for (filterModel: FilterModel in appliedFilterList) {
            // Filters with no selected values add nothing.
            if (filterModel.getSelectedValues().size > 0) {
                val filterValueModels: ArrayList<FilterValueModel> = filterModel.getSelectedValues()
                for (valueModel: FilterValueModel in filterValueModels) {
                    try {
                        // Each selected value holds a JSON object in its input type. The first key
                        // found, checked in the order below, decides the single input that is set.
                        // For example, an object holding both available and price becomes only an
                        // availability filter.
                        val jsonObject = JSONObject(valueModel.getInput_type())
                        val filter = Storefront.ProductFilter()
                        if (jsonObject.has("available")) {
                            filter.setAvailableInput(
                                    Input.value(jsonObject.getBoolean("available"))
                            )
                        } else if (jsonObject.has("productType")) {
                            filter.setProductTypeInput(
                                    Input.value(jsonObject.getString("productType"))
                            )
                        } else if (jsonObject.has("productVendor")) {
                            filter.setProductVendorInput(
                                    Input.value(jsonObject.getString("productVendor"))
                            )
                        } else if (jsonObject.has("variantOption")) {
                            val variantOption = jsonObject.getJSONObject("variantOption")
                            filter.setVariantOptionInput(
                                    Input.value(
                                            Storefront.VariantOptionFilter(
                                                    variantOption.getString("name").toString(),
                                                    variantOption.getString("value")
                                            )
                                    )
                            )
                        } else if (jsonObject.has("price")) {
                            // Unlike the other cases, the price bounds come from the value itself,
                            // not from the JSON: "10,50" splits into min 10.0 and max 50.0. A
                            // value without a comma, or with non-numeric parts, throws, and the
                            // catch below skips only that value.
                            val price = valueModel.getValue()
                            val bounds: Array<String> = price.split(",").toTypedArray()
                            val priceRange = Storefront.PriceRangeFilter()
                            priceRange.setMinInput(Input.value(bounds[0].toDouble()))
                            priceRange.setMaxInput(Input.value(bounds[1].toDouble()))
                            filter.setPriceInput(Input.value(priceRange))
                        } else if (jsonObject.has("productMetafield")) {
                            val productMetaField =
                                    jsonObject.getJSONObject("productMetafield")
                            filter.setProductMetafieldInput(
                                    Input.value(
                                            Storefront.MetafieldFilter(
                                                    productMetaField.getString("namespace").toString(),
                                                    productMetaField.getString("key"),
                                                    productMetaField.getString("value")
                                            )
                                    )
                            )
                        } else if (jsonObject.has("variantMetafield")) {
                            val variantMetaField =
                                    jsonObject.getJSONObject("variantMetafield")
                            filter.setVariantMetafieldInput(
                                    Input.value(
                                            Storefront.MetafieldFilter(
                                                    variantMetaField.getString(
                                                            "namespace"
                                                    ).toString(),
                                                    variantMetaField.getString("key"),
                                                    variantMetaField.getString("value")
                                            )
                                    )
                            )
                        }
                        filters.add(filter)
                    } catch (e: Exception) {
                        // A parse failure drops only the current value, and the loop goes on to
                        // the next one.
                        e.printStackTrace()
                    }
                }
            }

        }
        return filters
    }
}
