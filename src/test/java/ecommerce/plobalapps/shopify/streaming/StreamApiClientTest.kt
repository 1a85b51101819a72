/*
 * Runs one flow through the StreamApiClient singleton against the stub backend. It fetches a token
 * for user 7001 from the createToken URL and posts a chat message carrying that token for event
 * 301 to saveChat. It then reads event 301's chat back with the app key. The new message is
 * expected last, after the two existing messages from users 7002 and 7003.
 */
package ecommerce.plobalapps.shopify.streaming

import ecommerce.plobalapps.shopify.TestSession
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** StreamApiClient against the app backend of stubs/server (data "live_streams"). */
@RunWith(RobolectricTestRunner::class)
class StreamApiClientTest {

    @Test
    fun aTokenMadeForTheShopsUserSavesTheirMessageToTheEventsChat() {
        TestSession.reset()
        val client = StreamApiClient.getInstance()
        // The token sits in the response's data object under "token".
        val token = JSONObject(client.fetchUrl(StreamUrls.createTokenUrl("shop.example", "7001")).blockingFirst())
            .getJSONObject("data").getString("token")
        val message = JSONObject().put("token", token).put("event_id", "301").put("message", "Is it warm?")
        client.postJson(StreamUrls.saveChatUrl(), message.toString()).blockingFirst()
        val chat = JSONObject(client.fetchUrl(StreamUrls.getChatUrl("api-key-of-vika127", "301")).blockingFirst()).getJSONArray("data")
        // The chat is read in stored order, so the new message is at index 2.
        assertEquals(listOf("7002", "7003", "7001"), (0 until chat.length()).map { chat.getJSONObject(it).getString("user") })
        assertEquals("Is it warm?", chat.getJSONObject(2).getString("message"))
    }
}
