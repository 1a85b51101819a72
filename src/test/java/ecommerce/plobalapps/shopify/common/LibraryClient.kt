package ecommerce.plobalapps.shopify.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import ecommerce.plobalapps.shopify.TestSession
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Test helper: reaches the library as the app does, through RequestHandlerService's Messenger,
 * with its own Messenger as replyTo, after a fresh session with the served app config stored.
 */
class LibraryClient(val context: Context, storeConfig: Boolean = true) {
    private val service: Messenger
    private val replies = mutableListOf<Message>()
    private val replyTo = Messenger(Handler(Looper.getMainLooper()) { replies.add(Message.obtain(it)); true })

    init {
        TestSession.reset()
        if (storeConfig) {
            Utility.getInstance(context).storeEcomm(TestSession.appConfig(context))
        }
        service = Messenger(Robolectric.buildService(RequestHandlerService::class.java).create().get().onBind(Intent()))
    }

    fun send(what: Int, data: Bundle = Bundle()) {
        service.send(Message.obtain(null, what).also { it.data = data; it.replyTo = replyTo })
    }

    /** The next reply under what, waiting up to the given time; null when none comes. */
    fun reply(what: Int, seconds: Int = 20): Bundle? {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val index = replies.indexOfFirst { it.what == what }
            if (index >= 0) {
                return replies.removeAt(index).data
            }
            Thread.sleep(10)
        }
        return null
    }

    fun request(what: Int, data: Bundle = Bundle()): Bundle? {
        send(what, data)
        return reply(what)
    }

    fun string(id: Int): String = context.getString(id)
}
