package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.network.GetRequest
import org.json.JSONObject
import plobalapps.android.baselib.utils.CleverTapHelper
import java.net.URLEncoder

/**
 * Looks a scanned code up at the app backend (qr-code) on its own thread and replies under what:
 * the request bundle with REQUEST_STATUS true, "TAG" the kind of target (product, collection,
 * page, url) and "ID" its id or address. An unknown code is answered as a search for its text
 * (TAG "search", keywords the code) when searchOnMiss, else with REQUEST_STATUS false and the
 * backend's message.
 */
class QRCodeTask(private val what: Int, private val replyTo: Messenger?, private val context: Context,
                 private val code: String?, private val bundle: Bundle, private val searchOnMiss: Boolean) : Thread() {

    override fun run() {
        val reply = Bundle(bundle)
        try {
            val url = CleverTapHelper.getInstance(context).getBaseUrl(context) + "qr-code?code=" +
                    URLEncoder.encode(code ?: "", "UTF-8")
            val answer = JSONObject(GetRequest(url, context).execute().blockingFirst())
            if (answer.optInt("error", 1) == 0) {
                val target = answer.getJSONObject("data")
                reply.putBoolean("REQUEST_STATUS", true)
                reply.putString("TAG", target.getString("type"))
                reply.putString("ID", target.getString("id"))
            } else if (searchOnMiss) {
                reply.putBoolean("REQUEST_STATUS", true)
                reply.putString("TAG", "search")
                reply.putString(context.getString(R.string.keywords), code)
            } else {
                reply.putBoolean("REQUEST_STATUS", false)
                reply.putString(context.getString(R.string.message), answer.optString("message"))
            }
        } catch (e: Exception) {
            reply.putBoolean("REQUEST_STATUS", false)
            reply.putString(context.getString(R.string.message), context.getString(R.string.check_internet))
        }
        runCatching { replyTo?.send(Message.obtain(null, what).apply { data = reply }) }
    }
}
