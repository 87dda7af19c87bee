/*
 * Checks that SendMessageRequest passes the typed text, keyed by visitor id, to the server as that
 * chat's draft.
 */
package requests

import network.TestServer
import network.TestServer.Companion.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SendMessageRequestTest {

    private val server = TestServer()

    @After
    fun tearDown() = server.close()

    @Test
    fun typedTextIsHeldAsTheChatsDraft() {
        val chat = server.startedChat()

        SendMessageRequest(chat.visitorid, "I would like to as", "sid-1", chat.chid).execute().await()

        assertEquals("I would like to as", server.store.find(chat.visitorid).draft)
    }
}
