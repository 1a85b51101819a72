/*
 * Starts background product requests through ProductRequest on the shared graph client and reports
 * the results to a TaskStatusCallback. Both functions follow the same path: a null or empty list
 * returns at once without any callback, work runs on the io scheduler, and callbacks arrive on the
 * Android main thread. Each subscription is added to the caller's CompositeDisposable, so
 * disposing it stops delivery of the pending callbacks.
 */
package ecommerce.plobalapps.shopify.common

import android.content.Context
import ecommerce.plobalapps.shopify.AppConstants
import ecommerce.plobalapps.shopify.network.product.request.ProductRequest
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import plobalapps.android.baselib.callbacks.TaskStatusCallback
import plobalapps.android.baselib.model.ProductModel
import java.util.ArrayList

object RequestHandlerNew {

    /**
     * Builds the request with the search-screen source string, passing isRequiredFetchAll before
     * isConfigDisabled.
     */
    fun fetchMetafieldsForIntegrations(context: Context, products: ArrayList<ProductModel>?, disposables: CompositeDisposable?, isRequiredFetchAll: Boolean, isConfigDisabled: Boolean, taskStatusCallback: TaskStatusCallback?) {
        if (products != null && products.size > 0) {

            ProductRequest(SDKUtility.graphClient(), context, context.getString(AppConstants.StringResources.source_screen_search), isRequiredFetchAll, isConfigDisabled)
                    .withProducts(products)
                    .toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ArrayList<ProductModel>> {
                        // Without a CompositeDisposable the subscription is not tracked and
                        // nothing here can cancel it.
                        override fun onSubscribe(d: Disposable) {
                            if (disposables != null) {
                                disposables.add(d)
                            }
                        }

                        // On error the callback receives the original input list, not a result.
                        override fun onError(throwable: Throwable) {
                            if (taskStatusCallback != null) {
                                taskStatusCallback.onTaskFailed(products)
                            }
                        }

                        // This parameter shadows the input list, so the callback gets the list
                        // emitted by the request; any exception the callback throws is swallowed
                        // here.
                        override fun onNext(products: ArrayList<ProductModel>) {
                            try {
                                if (taskStatusCallback != null)
                                    taskStatusCallback.onTaskCompleted(products)
                            } catch (e: Exception) {
                            }
                        }

                        // Nothing runs on completion, so a request that completes without emitting
                        // triggers neither callback.
                        override fun onComplete() {
                        }
                    })
        }
    }

    /**
     * Same flow as fetchMetafieldsForIntegrations, but it uses the ProductRequest constructor
     * without a source string, which takes isConfigDisabled before isRequiredFetchAll.
     */
    fun fetchProductVariantPriceForIntegrations(context: Context, products: ArrayList<ProductModel>?, disposables: CompositeDisposable?, isRequiredFetchAll: Boolean, isConfigDisabled: Boolean, taskStatusCallback: TaskStatusCallback?) {
        if (products != null && products.size > 0) {
            ProductRequest(SDKUtility.graphClient(), context, isConfigDisabled, isRequiredFetchAll)
                    .withProducts(products)
                    .toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ArrayList<ProductModel>> {
                        override fun onSubscribe(d: Disposable) {
                            if (disposables != null) {
                                disposables.add(d)
                            }
                        }

                        override fun onError(throwable: Throwable) {
                            if (taskStatusCallback != null) {
                                taskStatusCallback.onTaskFailed(products)
                            }
                        }

                        override fun onNext(products: ArrayList<ProductModel>) {
                            try {
                                if (taskStatusCallback != null)
                                    taskStatusCallback.onTaskCompleted(products)
                            } catch (e: Exception) {
                            }
                        }

                        override fun onComplete() {
                        }
                    })
        }
    }
}
