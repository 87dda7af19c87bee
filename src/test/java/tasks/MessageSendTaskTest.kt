/*
 * Robolectric tests for MessageSendTask. Each test saves a local message row in the Sending state
 * and runs the task. It then checks the row's final status and what the server holds, reading the
 * server's transcript through ChatApi or its store. The cases are a normal send, a pre-chat answer
 * sent before any conversation exists, a server that refuses, and a device with no network.
 */
package tasks

import android.content.Context
import android.net.ConnectivityManager
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import listeners.ChatStateListener
import network.TestServer
import network.TestServer.Companion.await
import network.TestServer.Companion.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import requests.ChatApi

@RunWith(RobolectricTestRunner::class)
class MessageSendTaskTest {

    private val server = TestServer()

    @After
    fun tearDown() = server.close()

    /**
     * The same time value fills all three time arguments. The tests later look the row up by that
     * time as text (1001 gives "1001"), so the time also serves as the message id.
     */
    private fun localMessage(chat: SalesIQChat, text: String, time: Long): Message =
        Message.createMessage(chat.convID, chat.visitorid, chat.chid, Message.Type.Text, Message.Status.Sending,
            time, "", text, time, time, "\$me", null).also { CursorUtility.saveMessage(it) }

    /**
     * Reads the transcript through the app's own request class, so the check sees what a fresh
     * fetch from the server returns.
     */
    private fun transcriptTexts(chat: SalesIQChat) =
        ChatApi.getMessages(chat.visitorid).data!!.messages.map { it.text }

    @Test
    fun sentMessageIsStoredByTheServerAndComesBack() {
        // The chat opens with "Hello?" as its first message, which is why the expected transcripts
        // begin with it.
        val chat = server.startedChat("Hello?")
        val message = localMessage(chat, "How much is it?", 1001L)

        MessageSendTask(chat, null, "How much is it?", message.id).start().await()

        assertEquals(Message.Status.Sent, CursorUtility.getMessage(chat.chid, "1001")!!.status)
        assertEquals(listOf("Hello?", "How much is it?"), transcriptTexts(chat))
        // The client message id ties the server's copy back to the local row, here "1001".
        assertEquals("1001", ChatApi.getMessages(chat.visitorid).data!!.messages.last().clientMessageId)
        assertEquals(listOf(chat.chid), server.refreshedChids())
    }

    @Test
    fun prechatAnswerIsHeldUntilTheQuestionStartsTheChatWhichTheListenerContinues() {
        // A chat known only locally, under the temporary chid "temp_chid" and with no visitor id,
        // so there is nothing on the server yet to send to.
        val chat = SalesIQChat("conv-pre", "temp_chid", null, 1L, 1).also { CursorUtility.syncConversation(it) }
        val continued = mutableListOf<String>()
        val listener = object : ChatStateListener {
            override fun onTick(timeLeft: Int) {}
            override fun onTimerTick(millisUntilFinished: Long) {}
            override fun updateQueueTime(milliseconds: Long) {}
            override fun onTimerFinish() {}
            override fun onQuestionAnswered(chatId: String, message: String?, questionId: String) {}
            override fun continueChat(chatId: String) { continued.add(chatId) }
            override fun refreshConversations() {}
        }

        // "Sales" is sent while the chat is still temporary. The listener is expected to be asked
        // once to continue the chat, named by its temporary chid.
        MessageSendTask(chat, null, "Sales", "2001").apply { setListener(listener) }.start().await()
        // The assertion comes after idle(), so the continueChat call is expected only once pending
        // work has run, not by the time the task completes.
        idle()
        assertEquals(listOf("temp_chid"), continued)

        // Starting the conversation later with the same temporary chid and conversation id must
        // fold the held answer in after the question, giving ["Hello?", "Sales"] in that order.
        val started = ChatApi.startConversation("temp_chid", "conv-pre", "Hello?", "d1", "Sales", "2000").data!!
        val texts = ChatApi.getMessages(started.chat.visitorChatId!!).data!!.messages.map { it.text }
        assertEquals(listOf("Hello?", "Sales"), texts)
    }

    @Test
    fun refusedSendIsMarkedFailed() {
        val chat = server.startedChat()
        localMessage(chat, "Anyone?", 3001L)
        // setRefusing(true) makes the stub server answer every app route with 503, so the send
        // fails on the server's side.
        server.server.setRefusing(true)

        MessageSendTask(chat, null, "Anyone?", "3001").start().await()

        assertEquals(Message.Status.Failure, CursorUtility.getMessage(chat.chid, "3001")!!.status)
    }

    @Test
    @Suppress("DEPRECATION")
    fun withoutNetworkNothingReachesTheServer() {
        val chat = server.startedChat("Hello?")
        localMessage(chat, "Offline words", 4001L)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network reported, the send must fail locally. The server's store still
        // holds only the opening "Hello?", which shows nothing reached it.
        shadowOf(connectivity).setActiveNetworkInfo(null)

        MessageSendTask(chat, null, "Offline words", "4001").start().await()

        assertEquals(Message.Status.Failure, CursorUtility.getMessage(chat.chid, "4001")!!.status)
        assertEquals(listOf("Hello?"), server.store.find(chat.visitorid).messages.map { it.get("text").asString })
    }
}
