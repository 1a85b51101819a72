package vika127.android.app.checkout;

import plobalapps.android.baselib.utils.AppLogger;

/** The app screens' log. */
public final class AppLog {
    private AppLog() {
    }

    public static void log(String message) {
        AppLogger.log("vika127", message);
    }
}
