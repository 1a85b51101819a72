package ecommerce.plobalapps.shopify

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import org.robolectric.Shadows.shadowOf

/** Test helper: a Messenger on the main looper that keeps a copy of each reply, and waiting while the paused main looper runs. */
class Replies {
    val messages = ArrayList<Message>()
    val messenger = Messenger(Handler(Looper.getMainLooper()) { messages.add(Message.obtain(it)); true })

    /** The first reply under what, once the main looper has delivered it. */
    fun await(what: Int): Message = awaitMain { messages.firstOrNull { it.what == what } }

    companion object {
        /** Runs the main looper until check gives a value (20 s at most). */
        fun <T> awaitMain(check: () -> T?): T {
            val end = System.currentTimeMillis() + 20000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                check()?.let { return it }
                if (System.currentTimeMillis() > end) throw AssertionError("no answer in time")
                Thread.sleep(20)
            }
        }
    }
}
