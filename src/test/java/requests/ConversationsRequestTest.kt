/*
 * Drives ConversationsRequest against a TestServer. A chat is started, accepted, answered and
 * ended on the server; one refresh must then bring the closed status and both messages into the
 * local store and broadcast a refresh for that chid.
 */
package requests

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.CursorUtility
import network.TestServer
import network.TestServer.Companion.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConversationsRequestTest {

    private val server = TestServer()

    @After
    fun tearDown() = server.close()

    @Test
    fun refreshBringsTheServersStateAndNewMessages() {
        val chat = server.startedChat()
        server.store.accept(chat.visitorid, "op1", "Olivia", null)
        server.store.reply(chat.visitorid, "We are closing now")
        server.store.operatorEnd(chat.visitorid)

        // The request is keyed by visitor id, while the local reads below use the chid.
        ConversationsRequest(chat.visitorid, true).execute().await()

        assertEquals(SalesIQChat.STATUS_CLOSED, CursorUtility.getChat(chat.chid)!!.status)
        assertEquals(listOf("Hello?", "We are closing now"), CursorUtility.getMessages(chat.chid).map { it.content })
        assertEquals(listOf(chat.chid), server.refreshedChids())
    }
}
