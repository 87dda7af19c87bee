/*
 * Tests two conversation use cases against the local store: the latest conversation time kept per
 * chat, and clearing conversations. Use cases are invoked as functions, and their results are read
 * from data.
 */
package conversationusecases

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConversationUseCasesTest {

    @Test
    fun latestConversationTimeIsKeptPerChatAndOnlyMovesForward() {
        val update = UpdateLatestConversationTimeMessageUseCase()
        val latest = LatestConversationTimeMessageUseCase()

        update("c1", 200L)
        // An older time does not replace 200 for c1; a chat that was never updated reads null.
        update("c1", 100L)
        update("c2", 50L)

        assertEquals(200L, latest("c1").data)
        assertEquals(50L, latest("c2").data)
        assertNull(latest("c3").data)
    }

    @Test
    fun clearingDeletesEveryConversationButTheNamedOnesWithTheirMessages() {
        // Stores a chat whose visitor id is derived from its chid, with one text message in it.
        fun chat(convId: String, chid: String) = SalesIQChat(convId, chid, "vc-$chid", 1L, 2).also {
            CursorUtility.syncConversation(it)
            CursorUtility.saveMessage(Message.createMessage(convId, null, chid, Message.Type.Text, Message.Status.Sent,
                10L, "", "hi", 10L, 10L, "op", null))
        }
        chat("conv-1", "chid-1")
        chat("conv-2", "chid-2")
        chat("conv-3", "chid-3")

        // The keep list may mix a chid and a conversation id. The second call finds nothing left
        // to delete and reports false.
        val first = ClearConversationsUseCase()(listOf("chid-1", "conv-2"))
        val again = ClearConversationsUseCase()(listOf("chid-1", "conv-2"))

        assertEquals(true, first.data)
        assertEquals(false, again.data)
        assertEquals(listOf("chid-1", "chid-2"), CursorUtility.getChats().map { it.chid }.sorted())
        // Messages of deleted chats are removed too, while kept chats keep theirs.
        assertEquals(0, CursorUtility.getMessages("chid-3").size)
        assertEquals(1, CursorUtility.getMessages("chid-1").size)
    }
}
