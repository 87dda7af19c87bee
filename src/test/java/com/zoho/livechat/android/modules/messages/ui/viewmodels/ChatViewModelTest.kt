/*
 * Drives ChatViewModel against a local TestServer and the on-device store, checking that messages
 * reach the store, the view model's flows and the server. Each test opens a conversation through
 * setAndRefreshCurrentConversationData, then adds local messages and sends, syncs, joins, uploads
 * or leaves. That work finishes on background threads, so assertions poll with waitFor rather than
 * reading once. The view model lives in its own ViewModelStore, which tearDown clears before
 * closing the server.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase.MessageSyncType
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import conversationusecases.ClearCachedJoinedConversationIdsUseCase
import conversationusecases.JoinConversationUseCase
import java.io.File
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.TestServer
import network.TestServer.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import requests.ChatApi

@RunWith(RobolectricTestRunner::class)
class ChatViewModelTest {

    private val server = TestServer()
    private val viewModelStore = ViewModelStore()
    private val viewModel = ViewModelProvider(viewModelStore, ViewModelProvider.NewInstanceFactory()).get(ChatViewModel::class.java)

    @After
    fun tearDown() {
        // Clearing the store ends the view model's lifecycle through onCleared before the server
        // it talks to is closed.
        viewModelStore.clear()
        server.close()
    }

    private fun open(chat: SalesIQChat): SalesIQChat {
        viewModel.setAndRefreshCurrentConversationData(chat.convID, chat.chid)
        return chat
    }

    /**
     * Builds an unsent message in Sending state whose time, client time and server time all equal
     * time. The tests then look it up by that time as text, so time 200 is found as id "200".
     */
    private fun localMessage(chat: SalesIQChat, text: String, time: Long, type: Message.Type = Message.Type.Text) =
        Message.createMessage(chat.convID, chat.visitorid, chat.chid, type, Message.Status.Sending, time, "", text,
            time, time, LiveChatUtil.getAnnonID(), null)

    private fun stored(chat: SalesIQChat, id: String) = CursorUtility.getMessage(chat.chid, id)

    /**
     * Reads the conversation back from the server by visitor id and keeps only the message texts,
     * in the server's order.
     */
    private fun serverTexts(chat: SalesIQChat) = ChatApi.getMessages(chat.visitorid).data!!.messages.map { it.text }

    /**
     * Sends the content, type and id of a message that was already added, so one id such as "5000"
     * can be followed from Sending to Sent.
     */
    private fun send(chat: SalesIQChat, message: Message) = viewModel.sendMessage(
        chat.convID, chat.chid, chat.visitorid, message.content, message.messageType, message.id, null, null, null
    )

    @Test
    fun addedMessageIsStoredAndFirstInTheFlow() {
        val chat = open(SalesIQChat("conv-a", "chid-a", null, 1L, 1).also { CursorUtility.syncConversation(it) })
        viewModel.addMessageBlocking(localMessage(chat, "older", 100L))
        viewModel.addMessageBlocking(localMessage(chat, "newer", 200L))

        // The flow lists newest first, so the message with time 200 leads even though it was added
        // second.
        assertEquals(listOf("newer", "older"), viewModel.messagesStateFlow.value?.map { it.content })
        assertEquals("newer", stored(chat, "200")?.content)
    }

    @Test
    fun sentMessageIsStoredOnTheServerAndBecomesSent() {
        val chat = open(server.startedChat("Hello?"))
        val message = localMessage(chat, "Price?", 5000L)
        viewModel.addMessageBlocking(message)

        send(chat, message)

        // The stored row turns Sent once the server accepts it, and the server then holds the
        // opening question followed by the new text.
        assertTrue(waitFor { stored(chat, "5000")?.status == Message.Status.Sent })
        assertEquals(listOf("Hello?", "Price?"), serverTexts(chat))
        assertTrue(waitFor { viewModel.messagesStateFlow.value?.first()?.status == Message.Status.Sent })
    }

    @Test
    fun refusedSendFailsAndRetrySendsIt() {
        val chat = open(server.startedChat("Hello?"))
        val message = localMessage(chat, "Anyone?", 6000L)
        viewModel.addMessageBlocking(message)
        // While refusing, the server rejects the send, which must leave the stored status at
        // Failure.
        server.server.setRefusing(true)

        send(chat, message)
        assertTrue(waitFor { stored(chat, "6000")?.status == Message.Status.Failure })

        server.server.setRefusing(false)
        val outcome = mutableListOf<Boolean>()
        // Retry is given the stored copy, which carries the Failure status, and reports success
        // through the callback exactly once, as the list [true] shows.
        viewModel.retrySendingMessage(stored(chat, "6000")!!) { outcome.add(it) }

        assertTrue(waitFor { outcome.isNotEmpty() })
        assertEquals(listOf(true), outcome)
        assertEquals(Message.Status.Sent, stored(chat, "6000")?.status)
        assertEquals(listOf("Hello?", "Anyone?"), serverTexts(chat))
    }

    @Test
    fun bottomSyncStoresTheLatestPageAndLoadMoreTheOlderOnes() {
        val chat = server.startedChat("Hello?")
        server.store.accept(chat.visitorid, "op1", "Ann", null)
        // The visitor's question and 54 replies make 55 messages, more than the 50 a bottom sync
        // stores, so a second page must exist.
        repeat(54) { server.store.reply(chat.visitorid, "reply $it") }
        open(chat)

        viewModel.syncMessagesTranscript(convID = chat.convID, visitorId = chat.visitorid, chatId = chat.chid,
            rchatId = null, highlightMessage = false, isInitialSync = true, syncType = MessageSyncType.Bottom)
        assertTrue(waitFor { viewModel.messagesSyncDataStateFlow.value.syncType == MessageSyncType.Bottom })
        assertEquals(50, CursorUtility.getMessages(chat.chid).size)
        // Only 50 of the 55 messages have arrived, so the top of the transcript is not yet
        // reached.
        assertEquals(false, viewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop())
        assertTrue(viewModel.isMessagesReceivedAfterFirstApi)

        val oldest = viewModel.messagesStateFlow.value!!.last()
        // Load more asks for messages older than the oldest shown message's server time. The
        // remaining 5 arrive, the top is marked reached, and the oldest entry is the question.
        viewModel.syncMessagesTranscript(chat.convID, chat.visitorid, chat.chid, null, oldest.serverTime,
            isAtLeast = false, messageSyncType = MessageSyncType.LoadMore)
        assertTrue(waitFor { viewModel.messagesSyncDataStateFlow.value.syncType == MessageSyncType.LoadMore })
        assertEquals(true, viewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop())
        assertTrue(waitFor { viewModel.messagesStateFlow.value?.size == 55 })
        assertEquals("Hello?", viewModel.messagesStateFlow.value!!.last().content)
    }

    @Test
    fun joinRecordsTheSessionOnTheServerOnceUntilTheCacheIsCleared() {
        val chat = server.startedChat("Hello?")
        val prefs = MobilistenUtil.SharedPreferences.getPreferences()
        // The join carries the current sid preference, so the server's joinedSession shows which
        // session joined.
        prefs.edit().putString("sid", "s1").commit()
        viewModel.join(chat.chid, chat.visitorid)
        assertTrue(waitFor { server.store.find(chat.visitorid).joinedSession == "s1" })
        assertTrue(waitFor { ConversationsRepository().isJoined(chat.chid) })

        prefs.edit().putString("sid", "s2").commit()
        // With the chat id cached as joined, a direct join returns false without recording s2.
        // Clearing the cache lets the next join record s2.
        assertEquals(false, JoinConversationUseCase()(chat.chid, chat.visitorid).data)
        ClearCachedJoinedConversationIdsUseCase()()
        viewModel.join(chat.chid, chat.visitorid)

        assertTrue(waitFor { server.store.find(chat.visitorid).joinedSession == "s2" })
    }

    @Test
    fun uploadProgressReachesTheFlowAndTheFileTheServer() {
        val chat = open(server.startedChat("Hello?"))
        val file = File.createTempFile("doc", ".pdf").apply { writeBytes(ByteArray(300_000) { it.toByte() }); deleteOnExit() }
        val message = localMessage(chat, "", 8000L, Message.Type.File)
            .copy(extras = Message.Extras(localPath = file.path, fileName = file.name, size = file.length()))
        // Progress may be emitted from other threads, so the list is synchronized. The Unconfined
        // collector starts collecting as soon as launch returns.
        val seen = Collections.synchronizedList(mutableListOf<Map<String, Int>>())
        val watcher = CoroutineScope(Dispatchers.Unconfined).launch { viewModel.messageDataTransferProgressStateFlow.collect { seen.add(it) } }

        viewModel.sendAllAsSingleMessage(chat.convID, chat.chid, chat.visitorid, listOf(message))

        assertTrue(waitFor { stored(chat, "8000")?.status == Message.Status.Sent })
        // Progress entries are keyed by message id and are gone once the transfer ends, so an
        // empty map marks completion.
        assertTrue(waitFor { viewModel.messageDataTransferProgressStateFlow.value.isEmpty() })
        watcher.cancel()
        // At least one emission must show a percentage from 1 to 100 for id "8000", and the server
        // must hold all 300,000 bytes under the attachment's file id.
        assertTrue(seen.any { (it["8000"] ?: 0) in 1..100 })
        assertEquals(300_000, server.store.file(stored(chat, "8000")!!.attachment!!.fileId).bytes.size)
    }

    @Test
    fun leavingAsMissedStartsTheUnknownChatWithItsQuestionAndMarksItMissed() {
        // The chat starts under the chat id temp_chid, for which the server has no conversation.
        val chat = open(SalesIQChat("conv-m", "temp_chid", null, 1L, 1).also { CursorUtility.syncConversation(it) })
        viewModel.addMessageBlocking(localMessage(chat, "Is anyone there?", 7000L, Message.Type.Question))

        // Leaving as missed creates the server conversation with the question and status 3. The
        // local chat then moves to the server's chat id, with the question stored as Sent.
        viewModel.leaveAsMissedConversation("temp_chid", "conv-m", "d1", "Is anyone there?", null)

        assertTrue(waitFor { CursorUtility.getChatByConversationId("conv-m")?.status == SalesIQChat.STATUS_MISSED })
        val missed = CursorUtility.getChatByConversationId("conv-m")!!
        val onServer = server.store.find("conv-m")
        assertEquals(3, onServer.status)
        assertEquals("Is anyone there?", onServer.question)
        assertEquals(onServer.chatId, missed.chid)
        assertEquals(Message.Status.Sent, CursorUtility.getMessage(missed.chid, "7000")?.status)
    }
}
