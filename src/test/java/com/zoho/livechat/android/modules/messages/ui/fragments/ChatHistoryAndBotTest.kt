/*
 * Drives the chat screen under Robolectric against a local test server. Each test first calls
 * serve with a configuration, then builds a chat in both the server store and the local database,
 * opens ChatActivity and acts through its views. It then polls with waitFor until the server
 * store, the stored local messages and the visible rows agree. Helpers read the message list as
 * row texts (newest first), find a visible view inside the row holding a text, type and send
 * through the input, and answer the file picker that a bot card starts. tearDown closes the server
 * that serve opened, so serve must run before anything else in a test.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.app.Activity
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.conversations.ui.RobolectricCoroutineClock
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.activities.ChatActivity
import network.RemoteMessage
import network.StoreSync
import network.ChatScreen
import network.ChatScreen.messageList
import network.ChatScreen.rows
import network.ChatScreen.texts
import network.TestServer
import network.TestServer.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import requests.ChatApi
import java.io.File
import java.io.RandomAccessFile

/** Chat history, reopening, retries and the bot flows, from ChatActivity hosting ChatFragment against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class ChatHistoryAndBotTest {

    /**
     * Set by serve and closed in tearDown; a test that never called serve would fail in tearDown
     * with an uninitialised lateinit property.
     */
    private lateinit var server: TestServer
    /**
     * A getter, so it re-reads the Robolectric application on each use rather than holding one
     * from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = server.close()

    /**
     * Every configuration carries one bot (b1, triggered by widget_interaction) and one available
     * department d1; the extra JSON fragments are passed on after those two.
     */
    private fun serve(vararg extra: String) {
        server = ChatScreen.serve(
            "\"bots\": [{\"id\": \"b1\", \"name\": \"Zia\", \"greeting\": \"Hi, I am Zia\", \"trigger\": \"widget_interaction\"}]",
            "\"departments\": [{\"id\": \"d1\", \"name\": \"Sales\", \"available\": true}]",
            *extra
        )
    }

    /**
     * Opens ChatActivity with the given intent extras and returns the created activity.
     */
    private fun open(vararg extras: Pair<String, Any?>): Activity = ChatScreen.open(*extras).get()

    /** A chat the server holds with [question], accepted by the operator Ann (or started by the bot Zia), stored locally. */
    private fun openChat(bot: Boolean = false, question: String = "Hello?"): SalesIQChat {
        // Bot path: starts the conversation through the client API with trigger on, bot b1 and
        // department d1, then writes the returned chat into the local store; the !! fails the test
        // if the response holds no data.
        if (bot) return StoreSync.applyChat(ChatApi.startConversation("chid-bot", "conv-bot", null, "d1", "Sales", null, trigger = true, botId = "b1").data!!.chat)
        return server.acceptedChat(question)
    }

    /** A bot message with [meta] arriving in [chat], as the live connection stores it. */
    private fun botSays(chat: SalesIQChat, text: String, meta: String) = StoreSync.applyMessage(
        Gson().fromJson("{\"id\": \"bot-${System.nanoTime()}\", \"type\": \"text\", \"sender\": \"bot\", \"sender_id\": \"b1\", \"sender_name\": \"Zia\", " +
            "\"text\": \"$text\", \"time\": ${System.currentTimeMillis()}, \"meta\": $meta}", RemoteMessage::class.java), chat.chid
    )

    /**
     * The same input serves both for typing and for checking whether the screen has handed typing
     * back to the visitor.
     */
    private fun input(activity: Activity) = activity.findViewById<EditText>(R.id.siq_msg_input)

    /** The texts the message list shows (800 pixels high), newest first. */
    private fun shown(activity: Activity): List<String> = rows(activity, 800).map { texts(it).joinToString(" ") }

    /** The visible view [id] of the shown row holding [text]. */
    private fun rowView(activity: Activity, text: String, id: Int): View? =
        rows(activity, 800).firstOrNull { text in texts(it).joinToString(" ") }?.findViewById<View>(id)?.takeIf { it.visibility == View.VISIBLE }

    /**
     * After the click, the test server is idled so the send request is handled before the caller
     * checks; effects that arrive later are still awaited with waitFor.
     */
    private fun type(activity: Activity, text: String) {
        input(activity).setText(text)
        activity.findViewById<View>(R.id.siq_send_button).performClick()
        TestServer.idle()
    }

    /**
     * Messages the server store holds for a chat id; an unknown id gives an empty list rather than
     * null.
     */
    private fun serverMessages(id: String?) = server.store.find(id)?.messages.orEmpty()
    /**
     * A missing or JSON-null text maps to null, so file, handoff and skip entries keep their place
     * and list comparisons stay positional.
     */
    private fun serverTexts(id: String?) = serverMessages(id).map { it.get("text")?.takeIf { t -> !t.isJsonNull }?.asString }
    /**
     * First locally stored message whose content equals text, or null; tests use it to follow a
     * message's status to Sent or Failure.
     */
    private fun stored(chid: String?, text: String) = CursorUtility.getMessages(chid).firstOrNull { it.content == text }

    /** Taps the newest bot card's Choose files and picks [files] (of these sizes) in the picker it opens. */
    private fun pickFiles(activity: Activity, card: String, vararg files: Pair<String, Long>) {
        // Waits because the card reaches the list asynchronously after the store write in botSays.
        assertTrue(waitFor { rowView(activity, card, R.id.siq_upload_files_text) != null })
        rowView(activity, card, R.id.siq_upload_files_text)!!.performClick()
        // Peeks first, so waiting does not consume the started intent; the next line takes it.
        assertTrue(waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null })
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        // The multi-file tests rely on the picker being opened with multiple selection allowed.
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        val uris = files.map { (name, size) ->
            val file = File(app.cacheDir, name).apply { RandomAccessFile(this, "rw").use { it.setLength(size) } }
            // Content URIs through the app's file provider authority, package name plus
            // .siqfileprovider, the form a real picker result takes.
            FileProvider.getUriForFile(app, app.packageName + ".siqfileprovider", file)
        }
        // The first URI creates the ClipData and the rest are added as items, so one file gives a
        // clip of one item and three files give three.
        val clip = ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().apply { clipData = clip })
    }

    /**
     * Text of the latest AlertDialog only while it is still showing, so a dismissed dialog never
     * matches; null otherwise.
     */
    private fun dialogText() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** A server address nothing listens on: a port this test opened and closed. */
    private fun deadUrl() = java.net.ServerSocket(0).use { "http://127.0.0.1:${it.localPort}" }

    @Test
    fun olderMessagesLoadAtTheTopAndTheButtonScrollsBackToTheLatest() {
        serve()
        val chat = openChat()
        (1..60).forEach { server.store.reply(chat.visitorid, "Reply $it") }
        val activity = open("chid" to chat.chid)
        val recycler = messageList(activity)
        // The first wait needs only 50 rows, while the server holds 61 messages (the question plus
        // 60 replies).
        assertTrue(waitFor { (recycler.adapter?.itemCount ?: 0) >= 50 })

        // Row 0 is the newest, so itemCount - 1 is the oldest loaded row; the scroll repeats on
        // every poll because loading older messages grows the list until the question appears.
        assertTrue(waitFor { recycler.scrollToPosition(recycler.adapter!!.itemCount - 1); shown(activity).any { "Hello?" in it } })
        // Every server text, down to the oldest, must also end up in the local store.
        assertTrue(waitFor { CursorUtility.getMessages(chat.chid).map { it.content }.containsAll(serverTexts(chat.visitorid)) })
        val button = activity.findViewById<View>(R.id.fab_scroll_to_end)
        // Scrolled away from the newest message, the scroll-to-end button must show.
        assertTrue(waitFor { button.visibility == View.VISIBLE })

        button.performClick()

        // After the click, the first shown row is the newest reply and the button hides again.
        assertTrue(waitFor { shown(activity).firstOrNull()?.contains("Reply 60") == true })
        assertTrue(waitFor { button.visibility != View.VISIBLE })
    }

    @Test
    fun aLongChatOpensOnItsNewestMessageEachTime() {
        serve()
        val chat = openChat()
        (1..220).forEach { server.store.visitorMessage(chat.visitorid, JsonObject().apply { addProperty("text", "Earlier note $it of 220") }) }
        (1..30).forEach { server.store.reply(chat.visitorid, "Return step $it of 30") }
        // The second opening finds the messages stored, so the list's first layout holds them all.
        repeat(2) {
            // The controller is kept so the screen can be taken through pause, stop and destroy at
            // the end of each pass.
            val screen = ChatScreen.open("chid" to chat.chid)
            val activity = screen.get()
            fun newestAtTheBottom() = shown(activity).firstOrNull()?.contains("Return step 30 of 30") == true
            // Both conditions must hold together: rows loaded and the newest message shown first.
            assertTrue(waitFor { (messageList(activity).adapter?.itemCount ?: 0) >= 50 && newestAtTheBottom() })
            // The pause lets later layouts or scrolls run, so the next check proves the list stays
            // on the newest message rather than merely reaching it once.
            Thread.sleep(500)
            assertTrue(waitFor { newestAtTheBottom() && activity.findViewById<View>(R.id.fab_scroll_to_end).visibility != View.VISIBLE })
            // Closing the first screen makes the second pass build a fresh activity that reads the
            // stored messages.
            screen.pause().stop().destroy()
        }
    }

    @Test
    fun anEndedChatReopensWithTheButtonAndTheTypedQuestion() {
        // Reopening is switched on in the served configuration, which the reopen group depends on.
        serve("\"reopen_enabled\": true")
        val chat = openChat()
        val activity = open("chid" to chat.chid)
        // The end arrives asynchronously from the server, so the hidden input is awaited.
        server.store.operatorEnd(chat.visitorid)
        assertTrue(waitFor { activity.findViewById<View>(R.id.siq_message_input_layout).visibility == View.GONE })
        val reopen = activity.findViewById<View>(R.id.siq_reopen_group)
        assertTrue(waitFor { reopen.visibility == View.VISIBLE })

        activity.findViewById<View>(R.id.siq_reopen_button_text).performClick()
        // Checked without waiting: the click shows the input at once.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.siq_message_input_layout).visibility)
        type(activity, "I have one more question")

        // The message typed after reopening becomes the chat's question, and the server puts the
        // chat back to waiting.
        assertTrue(waitFor { server.store.find(chat.chid)?.status == SalesIQChat.STATUS_WAITING })
        assertEquals("I have one more question", server.store.find(chat.chid).question)
        assertTrue(waitFor { stored(chat.chid, "I have one more question")?.status == Message.Status.Sent })
        // The local chat follows the server's waiting status.
        assertEquals(SalesIQChat.STATUS_WAITING, CursorUtility.getChat(chat.chid)?.status)
    }

    @Test
    fun aFailedMessageIsSentAgainWithRetryAndShowsAsSent() {
        serve()
        val chat = openChat()
        val activity = open("chid" to chat.chid)
        // Sends from here on go to an address nothing listens on, so the next message fails.
        TestServer.pointAt(deadUrl())
        type(activity, "Are you there?")
        // The failure has to show both in the stored status and as the visible failed icon in its
        // row.
        assertTrue(waitFor { stored(chat.chid, "Are you there?")?.status == Message.Status.Failure && rowView(activity, "Are you there?", R.id.siq_message_status_failed) != null })
        TestServer.pointAt(server.server.url)

        // Tapping the failed icon is the retry.
        rowView(activity, "Are you there?", R.id.siq_message_status_failed)!!.performClick()

        // The server ends up with the question and the retried message exactly once each, in that
        // order.
        assertTrue(waitFor { serverTexts(chat.visitorid) == listOf("Hello?", "Are you there?") })
        assertTrue(waitFor { stored(chat.chid, "Are you there?")?.status == Message.Status.Sent })
        assertTrue(waitFor { rowView(activity, "Are you there?", R.id.siq_message_status_failed) == null })
    }

    @Test
    fun theBotsSuggestionsAndHandOffReachTheServer() {
        serve()
        val chat = openChat(bot = true)
        val activity = open("chid" to chat.chid)
        // Meta with suggestions makes the row show tappable chips.
        botSays(chat, "Did that help?", "{\"suggestions\": [\"Yes\", \"No\"]}")
        assertTrue(waitFor { shown(activity).firstOrNull()?.contains("Did that help?") == true })

        val chips = rowView(activity, "Did that help?", R.id.siq_suggestions_list) as ViewGroup
        (0 until chips.childCount).map { chips.getChildAt(it) as TextView }.first { it.text == "No" }.performClick()
        // The chosen suggestion reaches the server as a plain text message.
        assertTrue(waitFor { serverTexts(chat.chid).lastOrNull() == "No" })
        assertTrue(waitFor { stored(chat.chid, "No")?.status == Message.Status.Sent })

        // Meta with can_hand_off and its configuration makes the hand-off bar appear.
        botSays(chat, "Shall I get a human?", "{\"can_hand_off\": true, \"hand_off_configuration\": {\"text\": \"Talk to a person\", \"acknowledgement\": \"Yes please\"}}")
        val handOff = activity.findViewById<View>(R.id.siq_transfer_operator_layout)
        assertTrue(waitFor { handOff.visibility == View.VISIBLE })
        activity.findViewById<View>(R.id.siq_transfer_yes).performClick()
        // Accepting the hand-off sends a message of type handoff.
        assertTrue(waitFor { serverMessages(chat.chid).lastOrNull()?.get("type")?.asString == "handoff" })
        // Checked without waiting: the bar hides as soon as it is tapped.
        assertEquals(View.GONE, handOff.visibility)
    }

    @Test
    fun theFormAsksEachQuestionInTurnKeepsTheDetailsAndStartsTheChatWithTheQuestion() {
        // Two departments plus a conversation form asking name, email and a department choice
        // offered as suggestions.
        serve(
            "\"departments\": [{\"id\": \"d1\", \"name\": \"Sales\", \"available\": true}, {\"id\": \"d2\", \"name\": \"Support\", \"available\": true}]",
            "\"form_enabled\": true", "\"form\": {\"id\": \"f1\", \"type\": \"conversation\", \"name\": \"Assistant\", \"fields\": [" +
                "{\"id\": \"name\", \"text\": \"May I have your name?\", \"meta\": {\"card\": {\"type\": \"visitor_name\"}}}, " +
                "{\"id\": \"email\", \"text\": \"Your email?\", \"meta\": {\"card\": {\"type\": \"visitor_email\"}}}, " +
                "{\"id\": \"dept\", \"text\": \"Which department?\", \"meta\": {\"suggestions\": [{\"id\": \"d1\", \"text\": \"Sales\", \"type\": \"department\"}, " +
                "{\"id\": \"d2\", \"text\": \"Support\", \"type\": \"department\"}]}}]}"
        )
        // The key and chid are the same value and no server chat exists yet, so the screen opens
        // as a new chat and the form runs first.
        val activity = open("acknowledgement_key" to "form-1", "chid" to "form-1")
        fun asked(question: String) = shown(activity).count { question in it }

        // The first typed text becomes the question; the name prompt and a re-enabled input
        // follow.
        type(activity, "Can I return a floor lamp?")
        assertTrue(waitFor { shown(activity).firstOrNull()?.contains("May I have your name?") == true && input(activity).isEnabled })
        type(activity, "Grace Hopper")
        assertTrue(waitFor { shown(activity).firstOrNull()?.contains("Your email?") == true })
        // An address without @ is refused, so the email prompt is asked again and appears twice in
        // the list.
        type(activity, "grace at harbour dot example")
        assertTrue(waitFor { asked("Your email?") == 2 })
        type(activity, "grace@harbour.example")
        // The department field shows suggestion chips rather than taking typed text.
        assertTrue(waitFor { rowView(activity, "Which department?", R.id.siq_suggestions_list) != null })
        val choices = rowView(activity, "Which department?", R.id.siq_suggestions_list) as ViewGroup
        (0 until choices.childCount).map { choices.getChildAt(it) as TextView }.first { it.text == "Support" }.performClick()

        // The server chat exists with the first typed text as its question only after the last
        // answer; single() also asserts exactly one local chat.
        assertTrue(waitFor { server.store.find(CursorUtility.getChats().single().chid)?.question == "Can I return a floor lamp?" })
        val chat = server.store.find(CursorUtility.getChats().single().chid)
        // Department id d2 comes from the Support chip.
        assertEquals("d2", chat.departmentId)
        // Server texts in order; the refused email is absent, and the chip's text stands for the
        // department answer.
        assertEquals(listOf("Can I return a floor lamp?", "Grace Hopper", "grace@harbour.example", "Support"), serverTexts(chat.chatId))
        // The answers are also kept as the visitor's name and email.
        assertEquals("Grace Hopper", com.zoho.livechat.android.utils.LiveChatUtil.getVisitorName())
        assertEquals("grace@harbour.example", com.zoho.livechat.android.ZohoLiveChat.Visitor.getEmail())
    }

    @Test
    fun aFormStartedByTheHostWithADepartmentTakesEachAnswerAndStartsTheChatThere() {
        serve(
            "\"departments\": [{\"id\": \"d-bill\", \"name\": \"Billing\", \"available\": true}, {\"id\": \"d-ret\", \"name\": \"Returns\", \"available\": true}]",
            "\"form_enabled\": true", "\"form\": {\"id\": \"f1\", \"type\": \"conversation\", \"name\": \"Greeter\", \"fields\": [" +
                "{\"id\": \"name\", \"text\": \"What should we call you?\", \"meta\": {\"card\": {\"type\": \"visitor_name\"}}}, " +
                "{\"id\": \"email\", \"text\": \"Where can we e-mail you?\", \"meta\": {\"card\": {\"type\": \"visitor_email\"}}}, " +
                "{\"id\": \"phone\", \"text\": \"And a phone number?\", \"meta\": {\"card\": {\"type\": \"visitor_phone\"}}}]}"
        )
        // A resumed plain activity is set up before startChat runs; the chat screen it starts is
        // read from the application's shadow.
        Robolectric.buildActivity(Activity::class.java).setup() // the host's current activity
        // The department is given by name; the assertion further down expects it to resolve to
        // d-ret.
        ConversationsHelper.startChat("Can I return a floor lamp?", null, "Returns", null)
        assertTrue(waitFor { shadowOf(app).peekNextStartedActivity() != null })
        val activity = ChatScreen.open(shadowOf(app).nextStartedActivity).get()
        fun asked(question: String) = shown(activity).count { question in it }
        assertTrue(waitFor { asked("What should we call you?") == 1 })

        type(activity, "Grace Hopper")
        // The typed name must show in the list along with the next prompt.
        assertTrue(waitFor { asked("Where can we e-mail you?") == 1 && shown(activity).any { "Grace Hopper" in it } })
        type(activity, "grace at harbour")
        // The malformed email causes the email prompt to be asked a second time.
        assertTrue(waitFor { asked("Where can we e-mail you?") == 2 })
        type(activity, "grace@harbour.example")
        assertTrue(waitFor { asked("And a phone number?") == 1 })
        type(activity, "+4712345678")

        val chid = CursorUtility.getChats().single().chid
        // As in the form test above, the server chat appears with the first question once the last
        // answer is in.
        assertTrue(waitFor { server.store.find(chid)?.question == "Can I return a floor lamp?" })
        assertEquals("d-ret", server.store.find(chid).departmentId)
        assertEquals(listOf("Can I return a floor lamp?", "Grace Hopper", "grace@harbour.example", "+4712345678"), serverTexts(chid))
        assertEquals("Grace Hopper", com.zoho.livechat.android.utils.LiveChatUtil.getVisitorName())
        assertEquals("grace@harbour.example", com.zoho.livechat.android.ZohoLiveChat.Visitor.getEmail())
        // The phone answer is kept in the shared preferences under visitor_phone.
        assertEquals("+4712345678", com.zoho.livechat.android.utils.MobilistenUtil.SharedPreferences.getPreferences().getString("visitor_phone", null))
    }

    @Test
    fun aTriggeredChatWaitsForTheBotsGreeting() {
        serve()
        // A thread-safe list, since the result callback need not run on the test thread.
        val answers = java.util.concurrent.CopyOnWriteArrayList<results.ConversationDebugInfoFactory>()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Installed inside try and undone in finally, so a failed assertion does not leave it in
        // place for later tests.
        RobolectricCoroutineClock.install()
        try {
            // Starts a triggered chat for the Sales department and records each result the
            // callback hands back.
            com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper.startChatWithTrigger(null, "Sales") { answers.add(it) }
            assertTrue(waitFor { org.robolectric.Shadows.shadowOf(host).peekNextStartedActivity() != null })
            val intent = org.robolectric.Shadows.shadowOf(host).nextStartedActivity
            // The chat screen is built from the intent that the helper started on the host
            // activity.
            val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()

            // The bot greeting from the served configuration must reach the list.
            assertTrue(waitFor { shown(activity).any { "Hi, I am Zia" in it } })
            val chat = server.store.find(intent.getStringExtra("chid"))
            // The server chat is attended by the bot and open.
            assertTrue(chat.botAttender && chat.status == SalesIQChat.STATUS_OPEN)
            assertTrue(waitFor { answers.isNotEmpty() && input(activity).isEnabled })
            assertTrue(answers.single().isSuccess)
            // Once the chat has started, no waiting-chat details remain for its chid.
            assertNull(com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper.getWaitingChatDetails(intent.getStringExtra("chid")))

            // 11 seconds is past the 10-second wait that the next test lets run out, so a late
            // timeout would show here as a second result or a toast.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS)
            Thread.sleep(300)
            TestServer.idle()
            assertEquals(1, answers.size)
            assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        } finally {
            RobolectricCoroutineClock.uninstall()
        }
    }

    @Test
    fun aTriggeredChatThatGetsNoAnswerGivesTheInputBackAfterItsWait() {
        serve()
        // Waiting details stored under ack-w with no server chat behind them, so nothing will ever
        // answer this chat.
        com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper.saveWaitingChatDetails(
            "ack-w", com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails("b1", "Zia", "Sales", "ack-w")
        )
        // Opened as a triggered chat under the same key; the input starts disabled while it waits.
        val activity = open("is_triggered_chat" to true, "acknowledgement_key" to "ack-w", "chid" to "ack-w")
        assertTrue(!input(activity).isEnabled)

        // Advancing the main looper 10 seconds lets the wait run out.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS)

        assertTrue(waitFor { input(activity).isEnabled })
        // When the wait ends, the input comes back along with the general failure toast.
        assertEquals(app.getString(R.string.mobilisten_general_failure_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // The stored triggered-actions preference records a Delayed entry.
        assertTrue(com.zoho.livechat.android.utils.MobilistenUtil.SharedPreferences.getPreferences().getString("bot_triggered_actions", "")!!.contains("Delayed"))
        assertTrue(server.store.find("ack-w") == null)
    }

    @Test
    fun theBotsFileCardUploadsThePickedFiles() {
        serve()
        val chat = openChat(bot = true)
        val activity = open("chid" to chat.chid)
        // A file input card that takes between 1 and 2 files.
        botSays(chat, "Send your receipts", "{\"input_card\": {\"type\": \"file\", \"minimum_limit\": 1, \"maximum_limit\": 2}}")

        pickFiles(activity, "Send your receipts", "taxi.pdf" to 120L, "hotel.pdf" to 340L)

        // Each picked file is uploaded as its own file message, so two picks give two messages.
        assertTrue(waitFor { serverMessages(chat.chid).count { it.get("type").asString == "file" } == 2 })
        val sizes = serverMessages(chat.chid).filter { it.get("type").asString == "file" }.map { it.getAsJsonObject("attachment").get("size").asLong }
        // Sizes arrive in pick order, 120 then 340, as set by setLength in pickFiles.
        assertEquals(listOf(120L, 340L), sizes)

        botSays(chat, "Any more?", "{\"input_card\": {\"type\": \"file\"}}") // a card that sets no limits
        // A card without limits still accepts a single file.
        pickFiles(activity, "Any more?", "parking.pdf" to 60L)
        assertTrue(waitFor { serverMessages(chat.chid).count { it.get("type").asString == "file" } == 3 })
    }

    @Test
    fun theBotsFileCardRefusesTooManyFilesAndTooLargeOnesAndPicksAgain() {
        serve()
        val chat = openChat(bot = true)
        val activity = open("chid" to chat.chid)
        botSays(chat, "Send your receipts", "{\"input_card\": {\"type\": \"file\", \"minimum_limit\": 1, \"maximum_limit\": 2}}")

        // Three files against a maximum of 2 brings up a dialog naming the limit 2.
        pickFiles(activity, "Send your receipts", "a.pdf" to 10L, "b.pdf" to 10L, "c.pdf" to 10L)
        assertTrue(waitFor { dialogText() == app.getString(R.string.mobilisten_maximum_file_selection_limit_error, 2) })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { shadowOf(activity).peekNextStartedActivityForResult()?.intent?.action == Intent.ACTION_GET_CONTENT })
        // Taking that intent now keeps pickFiles from picking up this stale one instead of the
        // picker the card opens next.
        shadowOf(activity).nextStartedActivityForResult

        // 10,485,761 bytes is one byte over 10 × 1024 × 1024, and the dialog gives the limit as 10
        // MB.
        pickFiles(activity, "Send your receipts", "scan.tiff" to 10_485_761L)
        assertTrue(waitFor { dialogText() == app.getString(R.string.mobilisten_bot_file_upload_size_limit_exceeded, "10 MB") })

        // The sleep and idle give any upload time to reach the server before the test asserts that
        // none did.
        Thread.sleep(300)
        TestServer.idle()
        assertTrue(serverMessages(chat.chid).none { it.get("type").asString == "file" })
    }

    @Test
    fun aSkippedFormFieldSendsTheSkipAndKeepsNoDetail() {
        serve()
        val chat = openChat(bot = true)
        val activity = open("chid" to chat.chid)
        // A visitor_phone input card shows a skip option in its row.
        botSays(chat, "Your phone number?", "{\"input_card\": {\"type\": \"visitor_phone\"}}")
        assertTrue(waitFor { rowView(activity, "Your phone number?", R.id.siq_skip_text) != null })

        rowView(activity, "Your phone number?", R.id.siq_skip_text)!!.performClick()

        // Skipping sends a message of type skip.
        assertTrue(waitFor { serverMessages(chat.chid).lastOrNull()?.get("type")?.asString == "skip" })
        // The skip is read without waiting: no phone number is stored.
        assertTrue(com.zoho.livechat.android.utils.MobilistenUtil.SharedPreferences.getPreferences().getString("visitor_phone", null) == null)
        // The skip option leaves the row once it has been used.
        assertTrue(waitFor { rowView(activity, "Your phone number?", R.id.siq_skip_text) == null })
    }

    @Test
    fun withReopeningOffAnEndedChatOffersNoReopen() {
        serve("\"reopen_enabled\": false")
        val chat = openChat()
        val activity = open("chid" to chat.chid)
        server.store.operatorEnd(chat.visitorid)

        assertTrue(waitFor { activity.findViewById<View>(R.id.siq_message_input_layout).visibility == View.GONE })
        // The wait and idle give a late reopen group time to appear before visibility is checked.
        Thread.sleep(300)
        TestServer.idle()
        assertTrue(activity.findViewById<View>(R.id.siq_reopen_group).visibility != View.VISIBLE)
    }

    @Test
    fun aRetryThatFailsAgainStaysFailedAndRetryable() {
        serve()
        val chat = openChat()
        val activity = open("chid" to chat.chid)
        TestServer.pointAt(deadUrl())
        type(activity, "Still there?")
        assertTrue(waitFor { rowView(activity, "Still there?", R.id.siq_message_status_failed) != null })

        // The retry also goes to the dead address.
        rowView(activity, "Still there?", R.id.siq_message_status_failed)!!.performClick()

        // The pause lets the retry run and fail before the status is read.
        Thread.sleep(500)
        assertTrue(waitFor { stored(chat.chid, "Still there?")?.status == Message.Status.Failure })
        assertTrue(waitFor { rowView(activity, "Still there?", R.id.siq_message_status_failed) != null })
        // The server never received the message, only the original question.
        assertEquals(listOf("Hello?"), serverTexts(chat.visitorid))
    }
}
