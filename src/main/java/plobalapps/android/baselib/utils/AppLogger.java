/*
 * Thin wrappers over android.util.Log: log and debug write at debug level, info at info level, and
 * e and error at error level, passing tag and message unchanged.
 */
package plobalapps.android.baselib.utils;

import android.util.Log;

/** The library's log, written to android.util.Log. */
public final class AppLogger {

    private AppLogger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
