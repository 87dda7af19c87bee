/*
 * Drives the whole chat screen, ChatActivity hosting ChatFragment, against a local server
 * replacement. Each test first calls serve to publish a configuration and fetch it, then opens the
 * screen with intent extras through ChatScreen.open and acts as the visitor by typing or tapping.
 * It acts as the operator by POSTing to the server's /operator/chats paths. Results are checked in
 * three places: the server's ChatStore, the local store read through CursorUtility, and the rows
 * and dialogs on screen. Work across threads is awaited with waitFor polling, and Robolectric's
 * main looper is idled, so assertions follow the order in which the screen does its work.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zoho.livechat.android.R
import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.activities.ChatActivity
import helpers.ConnectivityNotifier
import java.net.HttpURLConnection
import java.net.URL
import network.ChatScreen
import network.ChatScreen.messageList
import network.ChatScreen.open
import network.ChatScreen.rows
import network.TestServer
import network.TestServer.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import requests.ChatApi
import results.ConversationDebugInfoFactory
import results.ConversationDebugInfoType
import stubs.ChatStore
import java.util.concurrent.TimeUnit

/** The chat screen as the library joins it: ChatActivity hosting ChatFragment, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class ChatFragmentTest {

    /**
     * Created by serve at the start of every test and closed after it, so no test may skip serve.
     */
    private lateinit var server: TestServer
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = server.close()

    /** Serves the configuration (two departments, consent off, plus [extra] keys) and fetches it, as the host's start does. */
    private fun serve(vararg extra: String) {
        // Each extra string is a raw JSON key and value placed in the configuration after the
        // reopen flag and the two departments, letting a test add consent, a form or card masking.
        server = ChatScreen.serve(
            "\"reopen_enabled\": true",
            "\"departments\": [{\"id\": \"d1\", \"name\": \"Sales\", \"available\": true}, {\"id\": \"d2\", \"name\": \"Support\", \"available\": true}]",
            *extra
        )
    }

    /** What ConversationsHelper.startChat puts in the intent for [question] under the key [ack]. */
    private fun startIntent(ack: String, question: String, department: String?) = arrayOf(
        "is_from_start_chat" to "true", "acknowledgement_key" to ack, "chid" to ack, "question" to question,
        "department_id" to department?.let { if (it == "Sales") "d1" else "d2" }, "department_name" to department
    )

    private fun input(activity: Activity) = activity.findViewById<EditText>(R.id.siq_msg_input)

    /** The texts the message list shows, newest first. */
    private fun shown(activity: Activity): List<String> = rows(activity).map { texts(it).joinToString(" ") }

    /**
     * Walks the view tree depth first and keeps only text that is not blank and is shown, so
     * hidden labels inside a row do not count.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Goes through the send button, as a visitor would, and then lets the server replacement
     * finish handling what arrived.
     */
    private fun type(activity: Activity, text: String) {
        input(activity).setText(text)
        activity.findViewById<View>(R.id.siq_send_button).performClick()
        TestServer.idle()
    }

    /** The operator's side: POST /operator/chats/[path] of the server replacement. */
    private fun operator(path: String, body: String = "{}") {
        // Plain HttpURLConnection to the server replacement's own url, standing for the operator
        // console rather than the library's client.
        val connection = URL(server.server.url + "/operator/chats/" + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        // Any status other than 200 fails the test, so a wrong chat id in the path shows up here.
        assertEquals(200, connection.responseCode)
        connection.disconnect()
    }

    /**
     * Accepting names the operator who then shows in the screen's title and banner.
     */
    private fun accept(id: String?) = operator("$id/accept", """{"operator_id": "op1", "operator_name": "Ann", "operator_email": "ann@example.com"}""")

    /** A chat the server holds with [question], accepted by the operator Ann, stored locally. */
    private fun openChat(question: String = "Hello?"): SalesIQChat {
        // The server holds a started chat whose first message is the question, before the screen
        // ever opens.
        val chat = server.startedChat(question)
        accept(chat.visitorid)
        return server.storeChat(chat.visitorid)
    }

    /**
     * An unknown id gives an empty list rather than failing, and each stored message's "text"
     * field is read as a string.
     */
    private fun serverTexts(id: String?) = server.store.find(id)?.messages.orEmpty().map { it.get("text").asString }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun message(dialog: Dialog?) = dialog?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * With no active network, the platform's connectivity manager reports the device as offline to
     * the screen.
     */
    private fun offline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    @Test
    fun opensANewChatAndAStoredChatWithItsTitleMessagesAndDraft() {
        serve()
        // A new chat opened by its acknowledgement key alone has no messages yet and shows the
        // chosen department as its title.
        val fresh = open("chid" to "ack-new", "acknowledgement_key" to "ack-new", "department_name" to "Sales").get()
        assertEquals("Sales", fresh.supportActionBar?.title)
        assertEquals(0, messageList(fresh).adapter!!.itemCount)
        assertTrue(input(fresh).isEnabled)

        val chat = openChat("Where is my order?")
        val first = open("chid" to chat.chid)
        assertTrue(waitFor { shown(first.get()).any { "Where is my order?" in it } })
        assertEquals("Ann", first.get().supportActionBar?.title.toString())
        input(first.get()).setText("Tomorrow I")
        // Destroying the screen saves the text still in the input as the chat's draft.
        first.pause().stop().destroy()
        assertTrue(waitFor { CursorUtility.getChat(chat.chid)?.draft == "Tomorrow I" })

        val again = open("chid" to chat.chid).get()
        // Opening the same chat again puts that draft back into the input.
        assertTrue(waitFor { input(again).text.toString() == "Tomorrow I" })
    }

    @Test
    fun startChatOpensTheChatSendsTheQuestionAndCompletesTheHostsCallback() {
        serve()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = mutableListOf<ConversationDebugInfoFactory>()

        // A null chat id starts a new chat, and the callback result is collected for the checks
        // that follow.
        ConversationsHelper.startChat("Do you ship abroad?", null, "Sales") { results.add(it) }
        assertTrue(waitFor { shadowOf(host).peekNextStartedActivity() != null })
        // The intent the host would have launched is opened as the real chat screen, which
        // completes the start.
        val chat = open(shadowOf(host).nextStartedActivity).get()

        assertTrue(waitFor { results.isNotEmpty() })
        // On success the result's data is the started VisitorChat, and the question arrives on the
        // server as the chat's first message.
        val visitorChat = results.single().data as VisitorChat
        assertEquals("Do you ship abroad?", visitorChat.question)
        assertEquals(listOf("Do you ship abroad?"), serverTexts(visitorChat.chatID))
        assertEquals("Sales", server.store.find(visitorChat.chatID).departmentName)
        assertTrue(waitFor { shown(chat).any { "Do you ship abroad?" in it } })

        // Ended by the operator, the chat is reopened by the host's next start with its id.
        val ended = CursorUtility.getChats().single()
        accept(ended.visitorid)
        operator("${ended.visitorid}/end")
        // Waits for the local copy to be closed, so the next startChat finds an ended chat with
        // that id.
        assertTrue(waitFor { CursorUtility.getChat(ended.chid)?.status == SalesIQChat.STATUS_CLOSED })
        ConversationsHelper.startChat("Is it shipped yet?", ended.chid, "Sales") { results.add(it) }
        assertTrue(waitFor { shadowOf(host).peekNextStartedActivity() != null })
        open(shadowOf(host).nextStartedActivity)
        assertTrue(waitFor { results.size == 2 })
        assertTrue(results[1].isSuccess)
        assertEquals("Is it shipped yet?", server.store.find(ended.chid).question)
        // Starting again with the ended chat's id reopens it on the server, puts it back into
        // WAITING and replaces its question.
        assertEquals(ChatStore.WAITING, server.store.find(ended.chid).status)
        assertTrue(waitFor { CursorUtility.getMessages(ended.chid).any { it.content == "Is it shipped yet?" && it.status == Message.Status.Sent } })
    }

    @Test
    fun typedMessageInAnOpenChatReachesTheServerAndShowsAsSent() {
        serve()
        val chat = openChat()
        val screen = open("chid" to chat.chid)
        val activity = screen.get()
        // Typed once the live connection is up, the text reaches the server as the visitor's typing first.
        assertTrue(waitFor { LiveChatAdapter.getConnectionStatus() == LiveChatAdapter.Status.CONNECTED })
        // Leading spaces and a trailing newline are trimmed from the draft that reaches the server
        // while the visitor types.
        input(activity).setText("  Is shipping free?\n")
        assertTrue(waitFor { server.store.find(chat.visitorid).draft == "Is shipping free?" })

        // The untrimmed text is sent as typed, and the server still stores the trimmed form, as
        // the later check shows.
        type(activity, input(activity).text.toString())
        assertEquals("", input(activity).text.toString())

        assertTrue(waitFor { serverTexts(chat.visitorid) == listOf("Hello?", "Is shipping free?") })
        assertTrue(waitFor { CursorUtility.getMessages(chat.chid).any { it.content == "Is shipping free?" && it.status == Message.Status.Sent } })
        assertTrue(waitFor { shown(activity).firstOrNull()?.contains("Is shipping free?") == true })
        assertEquals("", input(activity).text.toString())
        // A sent message clears the server's draft, so reopening the chat finds an empty input.
        assertNull(server.store.find(chat.visitorid).draft)
        screen.pause().stop().destroy()
        val again = open("chid" to chat.chid).get()
        assertTrue(waitFor { shown(again).firstOrNull()?.contains("Is shipping free?") == true })
        assertEquals("", input(again).text.toString())
    }

    @Test
    fun withSeveralDepartmentsAndNoneChosenTheVisitorPicksOne() {
        serve()
        // With two departments published and none in the intent, the screen asks the visitor which
        // one to use before sending.
        open(*startIntent("ack-d", "Can I return this?", null))
        val dialog = latestDialog()!!
        val departments = findList(dialog.window!!.decorView)!!
        assertEquals(listOf("Sales", "Support"), (0 until departments.count).map { (departments.getItemAtPosition(it) as Department).name })

        // Position 1 is Support, the second department listed.
        departments.performItemClick(null, 1, 1L)

        assertTrue(waitFor { server.store.find("ack-d")?.departmentName == "Support" })
        assertEquals(listOf("Can I return this?"), serverTexts("ack-d"))
    }

    /**
     * Returns the first ListView found depth first, or null when the view tree has none.
     */
    private fun findList(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun declinedConsentSendsNothingAndGivesTheQuestionBack() {
        // A consent setting of 1 makes the screen ask for chat consent before starting.
        serve("\"chat_consent_config\": 1")
        val activity = open(*startIntent("ack-c", "Is it in stock?", "Sales")).get()
        val dialog = latestDialog()!!
        assertEquals(app.getString(R.string.livechat_gdpr_chatconsent_title), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString())

        // Declining the consent is expected to put the question back into the input and send
        // nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestServer.idle()

        assertEquals("Is it in stock?", input(activity).text.toString())
        // Gives any late request time to arrive, so the null check proves that no chat was created
        // on the server.
        Thread.sleep(300)
        assertNull(server.store.find("ack-c"))
    }

    @Test
    fun withTheFormOnTheQuestionIsFollowedByThePreChatFormMessages() {
        // The form has a title, a text and two fields, and the second field offers both
        // departments as suggestions.
        serve(
            "\"form_enabled\": true",
            "\"form\": {\"id\": \"f1\", \"type\": \"conversation\", \"name\": \"Assistant\", \"title\": \"Hi! Before we start...\", \"text\": \"A few details first\", " +
                "\"fields\": [{\"id\": \"name\", \"text\": \"May I have your name?\", \"meta\": {\"card\": {\"type\": \"visitor_name\"}}}, " +
                "{\"id\": \"department\", \"text\": \"Which department?\", \"meta\": {\"suggestions\": [{\"id\": \"d1\", \"text\": \"Sales\", \"type\": \"department\"}, {\"id\": \"d2\", \"text\": \"Support\", \"type\": \"department\"}]}}]}"
        )
        val activity = open(*startIntent("ack-f", "Need a quote", null)).get()

        // Four rows: the question, the form's greeting, the inline pre-chat message and the first
        // field's question.
        assertTrue(waitFor { shown(activity).size == 4 })
        val texts = shown(activity)
        // Rows run newest first, so index 3 is the oldest, the visitor's question.
        assertTrue(texts.toString(), "Need a quote" in texts[3] && "Hi! Before we start..." in texts[2])
        assertTrue(texts.toString(), app.getString(R.string.livechat_messages_prechatform_inline_message) in texts[1] && "May I have your name?" in texts[0])
        // While the form is being filled in, the chat does not exist on the server yet.
        assertNull(server.store.find("ack-f"))
    }

    @Test
    fun whenTheServerRefusesTheStartTheHostsCallbackFails() {
        serve()
        // Starts a chat on the server under the id "taken" beforehand, so the next start with that
        // id is refused.
        ChatApi.startConversation("taken", "conv-taken", "Earlier question", "d1", "Sales", null)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = mutableListOf<ConversationDebugInfoFactory>()

        ConversationsHelper.startChat("Hello again", "taken", "Sales") { results.add(it) }
        assertTrue(waitFor { shadowOf(host).peekNextStartedActivity() != null })
        open(shadowOf(host).nextStartedActivity)

        assertTrue(waitFor { results.isNotEmpty() })
        // The refusal reaches the host's callback as CHAT_ALREADY_EXISTS, and the server keeps
        // only the earlier question.
        assertEquals(ConversationDebugInfoType.CHAT_ALREADY_EXISTS, results.single().error)
        assertEquals(listOf("Earlier question"), serverTexts("taken"))
    }

    @Test
    fun aCardNumberIsWarnedAboutBeforeAnythingIsSent() {
        // Card masking makes the screen warn before sending text that contains a card number.
        serve("\"credit_card_mask_enabled\": true")
        val chat = openChat()
        val activity = open("chid" to chat.chid).get()

        type(activity, "My card is 4111 1111 1111 1111")

        assertEquals(app.getString(R.string.livechat_gdpr_creditcardmask), message(latestDialog()))
        // The negative button keeps the text in the input and sends nothing.
        latestDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals("My card is 4111 1111 1111 1111", input(activity).text.toString())
        assertEquals(listOf("Hello?"), serverTexts(chat.visitorid))

        type(activity, input(activity).text.toString())
        // Confirming sends the text with every digit group but the last replaced by asterisks.
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { serverTexts(chat.visitorid) == listOf("Hello?", "My card is **** **** **** 1111") })
        assertEquals("", input(activity).text.toString())
    }

    @Test
    fun offlineShowsTheNoInternetToastAndSendsNothing() {
        serve()
        val chat = openChat()
        val activity = open("chid" to chat.chid).get()
        // The network is taken away only after the screen has loaded with its connection.
        offline()

        type(activity, "Anyone there?")

        assertEquals(app.getString(R.string.livechat_common_nointernet), ShadowToast.getTextOfLatestToast())
        assertTrue(CursorUtility.getMessages(chat.chid).none { it.content == "Anyone there?" })
        assertEquals(listOf("Hello?"), serverTexts(chat.visitorid))
    }

    @Test
    fun emptyInputSendsNothing() {
        serve()
        val chat = openChat()
        val activity = open("chid" to chat.chid).get()
        // Counted once the screen has loaded the chat's question from the server.
        assertTrue(waitFor { shown(activity).any { "Hello?" in it } })
        val before = CursorUtility.getMessages(chat.chid).size

        // Text of spaces, a newline and a tab counts as empty input.
        type(activity, " \n\t ")

        Thread.sleep(300)
        assertEquals(before, CursorUtility.getMessages(chat.chid).size)
        assertEquals(listOf("Hello?"), serverTexts(chat.visitorid))
        // Empty input is dropped silently, with no toast and no new message either locally or on
        // the server.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNewChatFollowsTheChidTheServerGivesAndKeepsSendingToIt() {
        serve()
        // The screen starts under a temporary chid and a chosen department, with no dialog to
        // answer.
        val activity = open("chid" to "temp_chid", "department_id" to "d1", "department_name" to "Sales").get()
        type(activity, "First question")
        // Waits until the locally stored chat has a visitorid, which shows that the server has
        // answered the start.
        assertTrue(waitFor { CursorUtility.getChats().any { it.question == "First question" && it.visitorid != null } })
        val chid = CursorUtility.getChats().first { it.question == "First question" }.chid
        // The server's chid replaces the temporary one, and the server knows the chat by the new
        // id.
        assertTrue(chid != "temp_chid" && server.store.find(chid) != null)
        accept(chid)
        assertTrue(waitFor { activity.supportActionBar?.title?.toString() == "Ann" })
        // Acceptance shows the operator both in the title and in the connected-to banner.
        assertTrue(waitFor { activity.findViewById<View>(R.id.siq_connected_to_banner).isShown })
        assertTrue("Ann" in activity.findViewById<TextView>(R.id.siq_connected_to_banner_text).text.toString())

        type(activity, "Second one")

        // The second message goes to the same server chat under the new chid.
        assertTrue(waitFor { serverTexts(chid) == listOf("First question", "Second one") })
        assertTrue(waitFor { shown(activity).firstOrNull()?.contains("Second one") == true })
    }

    @Test
    fun anEndedChatHidesTheInput() {
        serve()
        val chat = openChat()
        val activity = open("chid" to chat.chid).get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.siq_message_input_layout).visibility)
        // The end comes once the screen has loaded the chat and shows its question.
        assertTrue(waitFor { shown(activity).any { "Hello?" in it } })

        // The operator ends the chat without a countdown, so it closes at once.
        operator("${chat.visitorid}/end")

        assertTrue(waitFor { activity.findViewById<View>(R.id.siq_message_input_layout).visibility == View.GONE })
        assertEquals(SalesIQChat.STATUS_CLOSED, CursorUtility.getChat(chat.chid)?.status)
    }

    @Test
    fun anEndWithACountdownCountsDownOnTheScreenAndThenEndsTheChat() {
        serve()
        val chat = openChat()
        val activity = open("chid" to chat.chid).get()
        assertTrue(waitFor { shown(activity).any { "Hello?" in it } })
        val timer = activity.findViewById<TextView>(R.id.siq_timerclocktext)
        // Reads the first run of digits in the timer text as the seconds left, or 0 when the text
        // has none.
        val left = { Regex("\\d+").find(timer.text)?.value?.toInt() ?: 0 }

        // The countdown starts at 30 seconds.
        operator("${chat.visitorid}/end", """{"countdown": 30}""")

        // 25 to 30 allows for seconds that pass before the timer is first read.
        assertTrue(waitFor { timer.isShown && left() in 25..30 })
        assertEquals(app.getString(R.string.livechat_messages_endchattimer, left().toString()), timer.text.toString())
        val before = left()
        // Moves the main looper's clock ahead by 5 seconds, so the timer should drop by about 5,
        // allowing 4 to 6.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertTrue(timer.text.toString(), left() in before - 6..before - 4)
        // During the countdown the server chat stays OPEN, because the end only comes once it runs
        // out.
        assertEquals(ChatStore.OPEN, server.store.find(chat.visitorid).status)

        // Each poll advances the clock by one more second until the countdown ends the chat on the
        // server.
        assertTrue(waitFor { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); server.store.find(chat.visitorid).status == ChatStore.ENDED })
        assertTrue(waitFor { activity.findViewById<View>(R.id.siq_message_input_layout).visibility == View.GONE })
        assertFalse(timer.isShown)
        assertEquals(SalesIQChat.STATUS_CLOSED, CursorUtility.getChat(chat.chid)?.status)
    }

    @Test
    fun aChatDeletedFromTheStoreIsToldAndClosed() {
        serve()
        val chat = openChat()
        val activity = open("chid" to chat.chid).get()

        // An empty keep list clears every stored conversation, including the one on screen.
        ConversationsHelper.clearConversationsExcept(emptyList())

        assertTrue(waitFor { message(latestDialog()) == app.getString(R.string.mobilisten_conversation_deleted) })
        // Confirming the deletion notice finishes the activity.
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestServer.idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aLostConnectionShowsTheNoInternetBar() {
        serve()
        val chat = openChat()
        val activity = open("chid" to chat.chid).get()
        val bar = activity.findViewById<View>(R.id.siq_noInternet_layout)
        assertFalse(bar.visibility == View.VISIBLE)
        offline()

        // The online notice followed by the offline notice leaves the device offline, and the bar
        // shows the last state announced.
        ConnectivityNotifier.notifyOnline()
        ConnectivityNotifier.notifyOffline()

        assertTrue(waitFor { bar.visibility == View.VISIBLE })
    }
}
