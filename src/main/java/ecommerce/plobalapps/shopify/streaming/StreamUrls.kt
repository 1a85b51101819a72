/*
 * Builds live-streaming endpoint URLs by appending a path and query to one fixed base URL. Each
 * URL is logged through AppLogger before it is returned.
 */
package ecommerce.plobalapps.shopify.streaming

import plobalapps.android.baselib.utils.AppLogger

object StreamUrls {

    private val TAG = StreamUrls::class.java.simpleName

    private const val BASE_URL: String = "https://www.app-backend.example/api/apps/v1.1/"


    /**
     * Values are joined into the URL as given, so a shop or user containing & or spaces must be
     * encoded by the caller.
     */
    fun createTokenUrl(shop: String, user: String): String {
        val url = BASE_URL + "liveStreaming/createToken?shop=" + shop + "&user=" + user
        AppLogger.log(TAG, "api url >> $url")
        return url
    }

    fun getChatUrl(app_key: String, streamId: String): String {
        val url = BASE_URL + "liveStreaming/getChat?app_key=" + app_key + "&event_id=" + streamId
        AppLogger.log(TAG, "api url >> $url")
        return url
    }

    fun saveChatUrl(): String {
        val url = BASE_URL + "liveStreaming/saveChat"
        AppLogger.log(TAG, "api url >> $url")
        return url
    }
}
