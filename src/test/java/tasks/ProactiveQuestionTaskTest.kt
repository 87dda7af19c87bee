/*
 * Robolectric test for ProactiveQuestionTask. A proactive chat and its question are first stored
 * locally under the temporary chid. After the task runs, the test expects the server to have
 * created the conversation and the local chat and message to have moved under the server's chid,
 * now in the waiting and sent states.
 */
package tasks

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import network.TestServer
import network.TestServer.Companion.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import requests.ChatApi

@RunWith(RobolectricTestRunner::class)
class ProactiveQuestionTaskTest {

    private val server = TestServer()

    @After
    fun tearDown() = server.close()

    @Test
    fun firstQuestionCreatesTheConversationThatTheTranscriptReturns() {
        // The chat starts in the proactive status under the temporary chid, with department "d1"
        // set.
        val chat = SalesIQChat("conv-q", "temp_chid", null, 1L, SalesIQChat.STATUS_PROACTIVE).apply { deptid = "d1" }
        CursorUtility.syncConversation(chat)
        // The question's time is 500, which the test later uses as its message id "500" under the
        // new chid.
        CursorUtility.saveMessage(Message.createMessage("conv-q", null, "temp_chid", Message.Type.Question,
            Message.Status.Sending, 500L, "", "Is it in stock?", 500L, 500L, "\$me", null))

        ProactiveQuestionTask("Is it in stock?", "30", "temp_chid", "conv-q").start().await()

        // The server gave the chat its ids; the temporary local chat and its question moved under them.
        assertNull(CursorUtility.getChat("temp_chid"))
        val stored = CursorUtility.getChatByConversationId("conv-q")!!
        // The server-given chid must replace the temporary one.
        assertNotEquals("temp_chid", stored.chid)
        assertEquals(SalesIQChat.STATUS_WAITING, stored.status)
        assertEquals(Message.Status.Sent, CursorUtility.getMessage(stored.chid, "500")!!.status)
        val transcript = ChatApi.getMessages(stored.visitorid).data!!.messages
        assertEquals(listOf("Is it in stock?"), transcript.map { it.text })
        // The server's single transcript entry carries the local message id, tying it back to the
        // row.
        assertEquals("500", transcript.single().clientMessageId)
        // One refresh is expected, and it must name the new chid, not the temporary one.
        assertEquals(listOf(stored.chid), server.refreshedChids())
    }
}
