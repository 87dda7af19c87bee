/*
 * Robolectric tests that run the end-chat tasks against a TestServer and then check the chat's
 * status in two places: the server's store and the local database, read through CursorUtility.
 * Each test starts its own chat, and tearDown closes the server afterwards.
 */
package tasks

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.CursorUtility
import network.TestServer
import network.TestServer.Companion.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EndChatTaskTest {

    private val server = TestServer()

    @After
    fun tearDown() = server.close()

    @Test
    fun endChatEndsItOnTheServerAndLocally() {
        val chat = server.startedChat()
        // The chat is accepted by an operator first, so it has an attender, and ending it is
        // expected to close it rather than leave it missed.
        server.store.accept(chat.visitorid, "op1", "Olivia", "olivia@example.com")

        EndChatTask(chat.visitorid, false).execute().await()

        assertEquals(SalesIQChat.STATUS_CLOSED, server.store.find(chat.visitorid).status)
        assertEquals(SalesIQChat.STATUS_CLOSED, CursorUtility.getChat(chat.chid)!!.status)
        // Exactly one refresh is expected, for this chat's chid.
        assertEquals(listOf(chat.chid), server.refreshedChids())
    }

    @Test
    fun leavingAWaitingChatNobodyAttendedLeavesItMissed() {
        val chat = server.startedChat()

        // No operator accepted this chat, so leaving it while it waits gives STATUS_MISSED, not
        // STATUS_CLOSED.
        EndWaitingChatTask().execute(chat.visitorid).await()

        assertEquals(SalesIQChat.STATUS_MISSED, CursorUtility.getChat(chat.chid)!!.status)
    }

    @Test
    fun clearingTheConversationRemovesItLocally() {
        val chat = server.startedChat()

        // With true as the second argument, the local row is expected to be gone, while the server
        // still records the chat as closed.
        EndChatTask(chat.visitorid, true).execute().await()

        assertNull(CursorUtility.getChat(chat.chid))
        assertEquals(SalesIQChat.STATUS_CLOSED, server.store.find(chat.visitorid).status)
    }
}
