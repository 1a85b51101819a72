package plobalapps.android.baselib.utils

/** Constants and app credentials of the error reports and of the app backend's request headers. */
object ReportConstants {
    const val ERROR_TYPE = "crash"
    const val ERROR_SOURCE = "android_app"
    const val ERROR_LEVEL = "error"
    const val REPORT_INFO = "info"

    /** The app's id at the app backend (its "app-id" header); the launcher sets it at start, before the app config is fetched. */
    @JvmField
    var APP_ID: String = ""

    /** The app's API key at the app backend (its "api-key" header); the launcher sets it at start, before the app config is fetched. */
    @JvmField
    var API_KEY: String = ""

    /** The checkout layout id from the app config's settings. */
    @JvmField
    var layoutId: String = ""

    // The other names the callers use for the same two values.
    val app_id: String get() = APP_ID
    val clientId: String get() = APP_ID
    val api_key: String get() = API_KEY
    val apiKey: String get() = API_KEY
}
