/*
 * Passes each message to AppLogger along with the name vika127.
 */
package vika127.android.app.checkout

import plobalapps.android.baselib.utils.AppLogger

/** The app screens' log. */
object AppLog {

    @JvmStatic
    fun log(message: String) {
        AppLogger.log("vika127", message)
    }
}
