/*
 * Ends the current checkout and clears the cart, reporting the outcome through an RxJava
 * Observable of an empty ConfigModel. Subscribing runs clearCheckoutAndCart. It first wipes the
 * checkout id, type and cache from AppConfig and from the package's shared preferences. It then
 * resets the cart stores, either after deleting the stored items or, with forceClear, without
 * deleting them. After either branch it broadcasts payment_polling_broadcast and removes the two
 * checkout preference keys again.
 */
package ecommerce.plobalapps.shopify.checkout

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.model.cart.CartResponse
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.AppSession
import plobalapps.android.baselib.utils.PreferenceHelper

/**
 * execute() passes clearCheckoutAndCart to Observable.create as a lambda rather than calling it, so every
 * failure inside it is passed to the subscriber instead of being thrown to the caller.
 */
class ClearCheckoutTask(private val context: Context, private val forceClear: Boolean) {
    fun execute(): Observable<ConfigModel> {
        return Observable.create { subscriber -> clearCheckoutAndCart(subscriber) }
    }

    private fun clearCheckoutAndCart(subscriber: ObservableEmitter<ConfigModel>) {
        try {
            // The database helper and both singletons are fetched before any state changes, so a
            // failure here leaves the checkout untouched.
            val cartDatabaseHelper = CartDatabaseHelper(context)
            val appSession = AppSession.getInstance(context)
            val helper = PreferenceHelper.getInstance()
            AppConfig.checkoutId = ""
            AppConfig.checkoutType = ""
            AppConfig.checkoutCache.clear()
            CartResponse.clear()
            // Mode 0 is Context.MODE_PRIVATE; commit() writes synchronously, so the keys are gone
            // before the cart is reset.
            var prefs =
                context.getSharedPreferences(context.packageName, 0).edit()
            prefs.remove("checkout_id")
            prefs.remove("checkout_type")
            prefs.commit()
            // Without forceClear the cart is only reset when its stored items could be deleted.
            if (!forceClear) {
                // A false result skips every cart reset below and passes a bare Throwable to
                // subscriber.onError.
                if (cartDatabaseHelper.deleteAllItems()) {
                    // cart_empty_broadcast is sent only on this path; the forced path does not
                    // send it.
                    val intent2 = Intent("cart_empty_broadcast")
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent2)
                    appSession.resetCart()
                    val utility = SDKUtility.getInstance(context)
                    utility.clearCheckOut()
                    if (appSession.getCartItem() != null) {
                        appSession.setCartItem(null)
                    }
                    helper.putString(
                        context, context.packageName,
                        context.resources.getString(R.string.cart_id), ""
                    )
                    utility.clearCart()
                    // The emitted ConfigModel is newly constructed and carries no result from the
                    // clearing.
                    subscriber.onNext(ConfigModel())
                } else {
                    subscriber.onError(Throwable())
                }
            } else {
                // The forced path skips deleteAllItems, the empty-cart broadcast and resetCart,
                // and clears only the session cart item, the checkout, the stored cart id and the
                // SDK cart.
                appSession.setCartItem(null)
                val utility = SDKUtility.getInstance(context)
                utility.clearCheckOut()
                helper.putString(
                    context, context.packageName,
                    context.resources.getString(R.string.cart_id), ""
                )
                utility.clearCart()
                subscriber.onNext(ConfigModel())
            }
            // This broadcast and the second preference clear run on both branches, including after
            // the onError for a failed delete.
            val intent2 = Intent("payment_polling_broadcast")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2)

            // The same two keys are removed a second time, after every cart step has run.
            val clearCheckoutPrefs =
                context.getSharedPreferences(context.packageName, 0)
                    .edit()
            clearCheckoutPrefs.remove("checkout_id")
            clearCheckoutPrefs.remove("checkout_type")
            clearCheckoutPrefs.commit()
        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e)
        }
    }
}
