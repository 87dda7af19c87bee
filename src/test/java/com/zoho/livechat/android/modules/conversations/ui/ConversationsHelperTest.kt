/*
 * Runs the conversation helper under Robolectric with a real activity, the app's shared
 * preferences and the local chat store, and observes it only from outside: callback answers
 * collect in answers, started activities are read from the application's shadow, and local
 * broadcasts with action receivelivechat collect in broadcasts. Each test writes the settings it
 * needs, calls helper methods, then polls with waitFor; the lists are copy-on-write since answers
 * and broadcasts may be added off the test thread.
 */
package com.zoho.livechat.android.modules.conversations.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import callbacks.StartChatCallback
import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.MobilistenUtil
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch
import network.TestServer.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import results.ConversationDebugInfoFactory
import results.ConversationDebugInfoType

@RunWith(RobolectricTestRunner::class)
class ConversationsHelperTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val answers = CopyOnWriteArrayList<ConversationDebugInfoFactory>()
    private val callback = StartChatCallback { answers.add(it) }
    private val broadcasts = CopyOnWriteArrayList<Intent>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) { broadcasts.add(intent) }
    }

    @Before
    fun setUp() {
        Robolectric.buildActivity(Activity::class.java).setup() // the host's current activity
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("receivelivechat"))
        // A configured app whose chat may start now (operators online).
        settings("app_enabled" to true, "embed_allowed" to true, "embed_status" to true, "chat_enabled" to true)
    }

    @After
    fun tearDown() = LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver)

    /**
     * Booleans are written as booleans and everything else as its string, JSON lists included;
     * commit stores them before the helper reads them.
     */
    private fun settings(vararg values: Pair<String, Any>) = MobilistenUtil.SharedPreferences.getPreferences().edit().apply {
        values.forEach { (key, value) -> if (value is Boolean) putBoolean(key, value) else putString(key, value.toString()) }
    }.commit()

    private fun answer(): ConversationDebugInfoFactory {
        // Answers are taken in arrival order, and removing each keeps a later call's answer from
        // being read for an earlier one.
        assertTrue("no answer", waitFor { answers.isNotEmpty() })
        return answers.removeAt(0)
    }

    private fun startedChat(): Intent {
        assertTrue("no activity started", waitFor { shadowOf(app).peekNextStartedActivity() != null })
        // nextStartedActivity consumes the intent, so each start is checked once and a later
        // assertNull sees only newer starts.
        return shadowOf(app).nextStartedActivity.also { assertEquals(ChatActivity::class.java.name, it.component?.className) }
    }

    private fun store(conversationId: String, status: Int) =
        CursorUtility.syncConversation(SalesIQChat(conversationId, "chid-$conversationId", "vc-$conversationId", 1L, status))

    @Test
    fun startChatOpensTheChatWithItsExtrasAndTheChatWindowCompletesTheCallback() {
        // The call names the department, and this list resolves it to d1.
        settings("departments" to """[{"id":"d1","name":"Sales","available":true}]""")

        ConversationsHelper.startChat("Where is my order?", "chat-1", "Sales", callback)

        val intent = startedChat()
        assertEquals("Where is my order?", intent.getStringExtra("question"))
        assertEquals("d1", intent.getStringExtra("department_id"))
        assertEquals("Sales", intent.getStringExtra("department_name"))
        assertEquals("chat-1", intent.getStringExtra("chid"))
        // A given chat id serves as both the chid and the acknowledgement key the callback is
        // matched on.
        assertEquals("chat-1", intent.getStringExtra("acknowledgement_key"))
        assertFalse(intent.getBooleanExtra("should_reopen_chat", false))
        // The callback is answered only when invokeStartChatCallback is called with the same key,
        // done here in a coroutine as the chat window would.
        MobilistenCoroutine.applicationScope.launch {
            ConversationsHelper.invokeStartChatCallback("chat-1", ConversationDebugInfoFactory.success(true))
        }
        assertTrue(answer().isSuccess)
    }

    @Test
    fun startChatWithoutNetworkAnswersNoInternetConnection() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // A disconnected Wi-Fi network as the active one makes the helper see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))

        ConversationsHelper.startChat("Hi", null, null, callback)

        assertEquals(ConversationDebugInfoType.NO_INTERNET_CONNECTION, answer().error)
        // Null here shows the refusal started nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun startChatForAnExistingChatReopensOrRefusesAsTheSettingsSay() {
        // The steps share state in order: settings and stored chats from each step stay for the
        // next. Reopening is off by default, so the closed chat is refused first.
        store("conv-ended", SalesIQChat.STATUS_CLOSED)
        ConversationsHelper.startChat("Again", "conv-ended", null, callback)
        assertEquals(ConversationDebugInfoType.REOPEN_DISABLED, answer().error)

        settings("reopen_enabled" to true)
        ConversationsHelper.startChat("Again", "conv-ended", null, callback)
        assertTrue(startedChat().getBooleanExtra("should_reopen_chat", false))

        store("conv-open", SalesIQChat.STATUS_OPEN) // multiple chats are disabled by default
        // With an open chat present, reopening another is refused, and asking for the open one
        // itself gets its own code.
        ConversationsHelper.startChat("Again", "conv-ended", null, callback)
        assertEquals(ConversationDebugInfoType.OPEN_CHAT_EXISTS, answer().error)
        ConversationsHelper.startChat("Again", "conv-open", null, callback)
        assertEquals(ConversationDebugInfoType.CHAT_ALREADY_EXISTS, answer().error)
    }

    @Test
    fun aSettingThatRefusesAnswersItsCode() {
        // Each refusal turns off one value of the base settings from setUp; the second call
        // restores chat_enabled so only embed_status differs.
        settings("chat_enabled" to false)
        ConversationsHelper.startChat("Hi", null, null, callback)
        assertEquals(ConversationDebugInfoType.CHAT_DISABLED, answer().error)

        settings("chat_enabled" to true, "embed_status" to false)
        ConversationsHelper.startChat("Hi", null, null, callback)
        assertEquals(ConversationDebugInfoType.OFFLINE_CHAT_DISABLED, answer().error)
        // Nothing was consumed since setUp, so this null covers both calls.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun triggeredChatNeedsABotAndTimesOutAfterTenSecondsOfTheTestsClock() {
        // With no bot configured, a trigger is refused before any chat opens.
        ConversationsHelper.startChatWithTrigger("trig-1", "Sales", callback)
        assertEquals(ConversationDebugInfoType.BOT_NOT_AVAILABLE, answer().error)

        settings("bots" to """[{"id":"b1","name":"Zia","trigger":"widget_interaction"}]""")
        // install replaces the coroutine time source for the whole process, hence the uninstall in
        // finally.
        RobolectricCoroutineClock.install()
        try {
            val start = SystemClock.uptimeMillis()
            ConversationsHelper.startChatWithTrigger("trig-1", "Sales", callback)
            val intent = startedChat()
            assertTrue(intent.getBooleanExtra("is_triggered_chat", false))
            assertEquals("trig-1", intent.getStringExtra("chid"))
            assertEquals("b1", UtsHelper.getWaitingChatDetails("trig-1")?.botId)
            // The trigger id becomes chid and acknowledgement key, and the waiting chat is tied to
            // bot b1 from the settings.
            assertEquals("trig-1", UtsHelper.getActiveAcknowledgementKey())

            // Each poll idles the main looper 200 ms of Robolectric time, which through the
            // installed clock also moves coroutine delays, so ten seconds take about fifty polls;
            // the 10 to 15 s window leaves room for the step size and polling lag.
            assertTrue(waitFor(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); answers.isNotEmpty() })
            val waited = SystemClock.uptimeMillis() - start
            assertTrue("answered after $waited ms", waited in 10_000L..15_000L)
            assertEquals(ConversationDebugInfoType.TRIGGER_TIMEOUT, answer().error)
            // After the timeout the active acknowledgement key is cleared.
            assertTrue(waitFor { UtsHelper.getActiveAcknowledgementKey() == null })
        } finally {
            RobolectricCoroutineClock.uninstall()
        }
    }

    @Test
    fun getAnswersTheStoredChatAndTheListGetsItsLastMessage() {
        store("conv-7", SalesIQChat.STATUS_OPEN)
        // The message carries chid chid-conv-7, so it becomes that chat's last message.
        CursorUtility.saveMessage(Message.createMessage("conv-7", null, "chid-conv-7", Message.Type.Text, Message.Status.Sent,
            10L, "", "last words", 10L, 10L, "op", null))

        ConversationsHelper.get("conv-7", callback)

        val chat = answer().data as VisitorChat
        assertEquals("chid-conv-7", chat.chatID)
        // A stored open status maps to CONNECTED on the returned VisitorChat.
        assertEquals(VisitorChat.ChatStatus.CONNECTED, chat.chatStatus)
        val listed = ConversationsHelper.getLastMessageMappedConversations(CursorUtility.getChats())
        assertEquals("last words", listed.single().lastMessage?.content)
    }

    @Test
    fun timesRoundTripPerChat() {
        ConversationsHelper.updateLatestConversationTime("c1", 200L)
        ConversationsHelper.updateLatestConversationTime("c2", 50L)
        ConversationsHelper.setLatestConversationTime(1234L)

        assertEquals(200L, ConversationsHelper.getLatestConversationTime("c1"))
        assertEquals(50L, ConversationsHelper.getLatestConversationTime("c2"))
        // A chat with no recorded time reads as 0, and the overall time is kept apart from the
        // per-chat ones.
        assertEquals(0L, ConversationsHelper.getLatestConversationTime("c3"))
        assertEquals(1234L, ConversationsHelper.getLastChatDetailsTime())
    }

    @Test
    fun clearConversationsExceptKeepsTheGivenIdsAndBroadcasts() {
        store("conv-keep", SalesIQChat.STATUS_OPEN)
        store("conv-gone", SalesIQChat.STATUS_CLOSED)

        ConversationsHelper.clearConversationsExcept(listOf("conv-keep"))

        // The store is checked only after the broadcast arrives; by then only the kept chat's chid
        // remains.
        assertTrue(waitFor { broadcasts.any { it.getStringExtra("message") == "validate_conversation_for_deletion" } })
        assertEquals(listOf("chid-conv-keep"), CursorUtility.getChats().map { it.chid })
    }

    @Test
    fun refreshIsSentOnlyWithAnIdAndALoadedDraftRefreshesItsChat() {
        store("conv-9", SalesIQChat.STATUS_FORM)
        ConversationsRepository().saveFormDraft("chid-conv-9", "half typed")

        // Null ids send no broadcast: the single broadcast asserted below comes from loading the
        // draft.
        ConversationsHelper.sendRefreshChatBroadcast(null, null)
        ConversationsHelper.loadDraftIntoConversation("chid-conv-9")

        assertTrue(waitFor { broadcasts.isNotEmpty() })
        assertEquals(listOf("chid-conv-9"), broadcasts.map { it.getStringExtra("chid") })
        assertEquals("refreshchat", broadcasts[0].getStringExtra("message"))
        assertEquals("half typed", CursorUtility.getChat("chid-conv-9")?.draft)
    }

    @Test
    fun chatIdIsTheLastPartOfTheAcknowledgementKey() {
        // The result is 123, not the whole last segment 123b; a null key gives null.
        assertEquals("123", ConversationsHelper.getChatIdFromAcknowledgementKey("ack_abc_123b"))
        assertNull(ConversationsHelper.getChatIdFromAcknowledgementKey(null))
    }
}
