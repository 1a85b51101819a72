/*
 * Checks that StreamUrls builds createToken, getChat and saveChat on one liveStreaming base URL of
 * the app backend. Query parameters are appended in the order shown, and the values are inserted
 * as given.
 */
package ecommerce.plobalapps.shopify.streaming

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamUrlsTest {

    @Test
    fun buildsTheLiveStreamingUrlsOnTheAppBackend() {
        val base = "https://www.app-backend.example/api/apps/v1.1/liveStreaming/"
        assertEquals(base + "createToken?shop=shop.example&user=42", StreamUrls.createTokenUrl("shop.example", "42"))
        // The app key and event id are placed in the query unchanged, with app_key first.
        assertEquals(base + "getChat?app_key=key&event_id=7", StreamUrls.getChatUrl("key", "7"))
        assertEquals(base + "saveChat", StreamUrls.saveChatUrl())
    }
}
