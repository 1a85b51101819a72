/*
 * Deletes the current customer on the server and reports the result to the caller through the
 * Messenger, always under messageWhat. The POST-free delete call runs on a new thread and its
 * result is handled on the Android main thread. onDeleteSuccess checks the response flags: on
 * success it forwards the server message and then starts a LogoutTask with the same messenger and
 * context, and otherwise it goes through sendErrorMessage. Exceptions raised while building the
 * request go to ErrorReportTask instead of the messenger.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import ecommerce.plobalapps.shopify.AppConstants
import ecommerce.plobalapps.shopify.api.json.JsonDeleteRequest
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.CleverTapHelper
import plobalapps.android.baselib.utils.ErrorReportTask

class CustomerDeleteTask(private val messageWhat: Int, private var messenger: Messenger?, private var context: Context?,
                         private val sourceScreen: String, private val versionCode: String) {

    private val sdkUtility: SDKUtility = SDKUtility.getInstance(context)

    fun execute() {
        deleteCustomer()
    }

    private fun deleteCustomer() {
        try {
            // The relative path is appended by plain concatenation with no separator added.
            var url = CleverTapHelper.getInstanceOfPlobalFunctions(context).getBaseUrl(context)
            val relativeURL = "customer-delete"
            url += relativeURL
            val request = JSONObject()
            request.put("customer_id", SDKUtility.getCustomer().id)

            // subscribeOn puts the network call on a new thread and observeOn delivers the
            // callbacks on the main thread, which lets them touch context resources and the
            // messenger; nothing is sent until subscribe().
            JsonDeleteRequest(context, url, request, versionCode).delete()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .doOnNext { response: JSONObject? -> onDeleteSuccess(response) }
                    .doOnError { e: Throwable -> onDeleteError(e) }
                    .subscribe()
        } catch (e: Exception) {
            // Only exceptions thrown synchronously while building the request land here; stream
            // failures reach onDeleteError instead.
            ErrorReportTask(context, e, AppConfig.appData.app_id, "", this.javaClass.simpleName)
        }
    }

    private fun onDeleteSuccess(response: JSONObject?) {
        // optInt returns 0 for a missing key, so a missing "error" counts as no error but a
        // missing "status" fails; {"status":200} succeeds, while {"error":0} alone does not.
        if (response!!.optInt("error") != 1 &&
                response.optInt("status") == 200) {
            val message = Message.obtain(null, messageWhat)
            val resultBundle = Bundle()
            resultBundle.putString(context!!.resources.getString(AppConstants.StringResources.message),
                    response.optString("message"))
            message.data = resultBundle
            messenger?.send(message)

            // Logout starts only after the success message has been sent, so the receiver sees the
            // deletion result first.
            LogoutTask(23, messenger, context, sourceScreen).execute()
        } else {
            sendErrorMessage(response.optString("message"))
        }
    }

    private fun onDeleteError(e: Throwable) {
        // A Throwable with no message is reported as the text "null".
        sendErrorMessage(e.message.toString())
    }

    /**
     * Success and failure use the same what code and bundle key, so the receiver can tell them
     * apart only by the message text.
     */
    fun sendErrorMessage(errorMessage: String) {
        try {
            val message = Message.obtain(null, messageWhat)
            val resultBundle = Bundle()
            resultBundle.putString(context!!.resources.getString(AppConstants.StringResources.message), errorMessage)
            message.data = resultBundle
            messenger?.send(message)
        } catch (e: Exception) {
            ErrorReportTask(context, e, AppConfig.appData.app_id, "", this.javaClass.simpleName)
        }
    }
}
