/*
 * Exercises CursorUtility's round trips through the content provider for conversations and
 * messages. A conversation is synced twice to show that a changed chat id updates the same row,
 * and it is then deleted by chat id. Messages are saved, read back by chat and by id, replaced
 * when an id repeats, and deleted.
 */
package com.zoho.livechat.android.provider

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CursorUtilityTest {

    @Test
    fun conversationRoundTrip() {
        val chat = SalesIQChat("conv-1", "temp_chid", null, 1000L, 1).apply {
            deptid = "d1"
            departmentName = "Sales"
            question = "Hello?"
            isTopSyncCompleted = true
        }
        CursorUtility.syncConversation(chat)
        // The first sync inserts a row and writes its key back into pkid on the same object.
        assertNotNull(chat.pkid)

        // The server's chat id replaces the temporary one: the same row is updated, not a second one added.
        chat.chid = "chat-1"
        chat.visitorid = "v-1"
        chat.status = 2
        chat.draft = "half a sentence"
        // The second sync updates that row, so the new chat id, visitor, status and draft are read
        // back. The department name and top-sync flag are read back as well.
        CursorUtility.syncConversation(chat)

        val byChid = CursorUtility.getChat("chat-1")!!
        val byConv = CursorUtility.getChatByConversationId("conv-1")!!
        assertEquals(chat.pkid, byChid.pkid)
        assertEquals(byChid.pkid, byConv.pkid)
        assertEquals(1, CursorUtility.getChats().size)
        assertEquals(2, byChid.status)
        assertEquals("half a sentence", byChid.draft)
        assertEquals("v-1", byChid.visitorid)
        assertEquals("Sales", byChid.departmentName)
        assertEquals(true, byChid.isTopSyncCompleted)

        // As ChatFragment deletes a discarded chat; a null chat id deletes nothing.
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // A null selection argument matches no row, so the delete returns 0 and the chat is still
        // there for the next delete.
        assertEquals(0, CursorUtility.delete(resolver, ZohoLDContract.Conversation.CONTENT_URI, "CHATID=?", arrayOf<String?>(null)))
        // Deleting by chat id removes the one row, after which neither lookup, by chat id or by
        // conversation id, finds it.
        assertEquals(1, CursorUtility.delete(resolver, ZohoLDContract.Conversations.CONTENT_URI, "CHATID=?", arrayOf<String?>("chat-1")))
        assertNull(CursorUtility.getChat("chat-1"))
        assertNull(CursorUtility.getChatByConversationId("conv-1"))
    }

    @Test
    fun deleteConversationRemovesItsMessagesToo() {
        CursorUtility.syncConversation(SalesIQChat("conv-2", "chat-2", "v-2", 1L, 4))
        CursorUtility.saveMessage(Message.createMessage("conv-2", "v-2", "chat-2", Message.Type.Text, Message.Status.Sent, 5L, "", "hi", 5L, 5L, "\$a", "Ann"))

        // With these arguments the call reports one conversation removed, and the message lookup
        // below shows its message went too.
        assertEquals(1, CursorUtility.deleteConversation(null, "", "chat-2", true, false))

        assertNull(CursorUtility.getChat("chat-2"))
        assertEquals(emptyList<Message>(), CursorUtility.getMessages("chat-2"))
    }

    @Test
    fun messageRoundTripWithAttachmentAndRespondedMessage() {
        val responded = Message.RespondedMessage(Message.Type.Image, "photo.png", "m-0")
        val message = Message.createMessage(
            "conv-3", "v-3", "chat-3", Message.Type.Image, Message.Status.Sending, 2000L, "",
            null, 2000L, 2000L, "\$visitor", "Ann", responded
        ).copy(
            attachment = Message.Attachment(
                fileType = "image/png", fileSize = 42L, fileId = "photo.png", localPath = "/tmp/photo.png",
                dimension = Message.Attachment.Dimension(40, 30), contentType = "image/png"
            ),
            extras = Message.Extras(localPath = "/tmp/photo.png", fileName = "photo.png", size = 42L)
        )
        val older = Message.createMessage("conv-3", "v-3", "chat-3", Message.Type.Text, Message.Status.Sent, 1000L, "", "first", 1000L, 1000L, "\$visitor", "Ann")
        CursorUtility.saveMessage(message)
        CursorUtility.saveMessage(older)

        // Equality with the saved message covers the attachment, extras and responded message, so
        // every field must survive storage.
        assertEquals(message, CursorUtility.getMessage("chat-3", "2000"))
        // A chat's messages come back oldest first by time, so older (1000) precedes message
        // (2000) even though it was saved second.
        assertEquals(listOf(older, message), CursorUtility.getMessages("chat-3"))

        // Saved again with the same unique id: the stored copy is replaced.
        CursorUtility.saveMessage(message.copy(status = Message.Status.Sent))
        assertEquals(Message.Status.Sent, CursorUtility.getMessage("chat-3", "2000")!!.status)
        // There are still two rows, because the resave replaced the message with id 2000 instead
        // of adding one.
        assertEquals(2, CursorUtility.getMessages("chat-3").size)

        // deleteMessage returns the number of removed rows, 1 here.
        assertEquals(1, CursorUtility.deleteMessage("chat-3", "2000"))
        assertEquals(listOf(older), CursorUtility.getMessages("chat-3"))
    }
}
