/*
 * Exercises session-level chat actions from the chat screen: ending a chat, e-mailing a
 * transcript, moving departments, queue and waiting timeouts, and draft reporting. Each test first
 * calls serve to start the test server, then builds a chat through the real API client and mirrors
 * it into the local store. It then opens ChatActivity for that chat id and drives menus, dialogs
 * and inputs. Replies and UI updates arrive asynchronously, so assertions poll with waitFor, while
 * TestServer.idle and ShadowLooper.idleMainLooper run queued main-thread work and timers. Both the
 * server's ChatStore record and CursorUtility's local row are checked, so each test shows that the
 * UI, the network call and the local store agree.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.zoho.livechat.android.R
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.activities.ChatActivity
import network.ChatScreen
import network.ChatScreen.laidOut
import network.TestServer
import network.TestServer.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import requests.ChatApi
import stubs.ChatStore
import java.util.concurrent.TimeUnit

/** End chat, transcript, departments, queue and draft, from ChatActivity/ChatFragment against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class ChatSessionJobsTest {

    /**
     * Assigned only in serve, so a test that skips serve makes tearDown throw on the uninitialised
     * property.
     */
    private lateinit var server: TestServer
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = server.close()

    /**
     * Every test gets transcript e-mail enabled and two departments, d1 available and d2 not;
     * extra JSON fragments are appended, as in serve("\"chat_waiting_time\": 30").
     */
    private fun serve(vararg extra: String) {
        server = ChatScreen.serve(
            "\"email_transcript_enabled\": true",
            "\"departments\": [{\"id\": \"d1\", \"name\": \"Sales\", \"available\": true}, {\"id\": \"d2\", \"name\": \"Support\", \"available\": false}]",
            *extra
        )
    }

    /**
     * Starts the chat screen with the given key/value extras and returns the resulting Activity.
     */
    private fun open(vararg extras: Pair<String, String?>): Activity = ChatScreen.open(*extras).get()

    /** A chat the server holds (in Sales unless [sales] is false), accepted by Ann unless [waiting], stored locally with [local] applied. */
    private fun chat(waiting: Boolean = false, sales: Boolean = true, local: SalesIQChat.() -> Unit = {}): SalesIQChat {
        // The nanoTime suffix keeps chat ids distinct when one test creates several chats; with
        // sales false, both department id and name are null, so the chat starts without a
        // department, and data!! fails the test if the start call returned nothing.
        val id = ChatApi.startConversation("chid-" + System.nanoTime(), null, "Hello?", "d1".takeIf { sales }, "Sales".takeIf { sales }, null).data!!.chat.visitorChatId
        // Waiting chats are left unaccepted so they stay in the queue.
        if (!waiting) server.store.accept(id, "op1", "Ann", "ann@example.com")
        // local runs before syncConversation, so overrides such as the timer fields are what reach
        // the local store.
        return server.storeChat(id).apply { local(); CursorUtility.syncConversation(this) }
    }

    /**
     * The !! fails the test at once if the server has no record for the chat.
     */
    private fun onServer(chat: SalesIQChat) = server.store.find(chat.visitorid)!!
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun visible(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Depth-first walk, each parent before its children, used to find views that have no ids, such
     * as the dialog's edit field and the department choices.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()


    /** The transcript dialog from the menu with [address] typed and sent. */
    private fun emailTranscript(activity: Activity, address: String) {
        // Menu item 1 is the one this test expects to open the transcript dialog; idling lets the
        // dialog show before it is read.
        shadowOf(activity).clickMenuItem(1)
        TestServer.idle()
        val dialog = dialog()
        // single() fails if the dialog holds no edit field or more than one.
        views(dialog.window!!.decorView).filterIsInstance<EditText>().single().setText(address)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs whatever the positive button posted, whether the validation toast or the
        // follow-up confirmation.
        TestServer.idle()
    }

    @Test
    fun emailTranscriptFromTheMenuSendsTheAddressToTheServer() {
        serve()
        val chat = chat()
        // The operator side ends the chat and the record is passed through storeChat again before
        // the screen opens, so the screen starts from the ended state.
        server.store.operatorEnd(chat.visitorid)
        server.storeChat(chat.visitorid)
        val activity = open("chid" to chat.chid)

        emailTranscript(activity, "me@example.com")
        // Sending the address opens a second dialog that quotes it; only that dialog's positive
        // button submits the transcript request.
        assertEquals(app.getString(R.string.livechat_gdpr_emailconfirm, "me@example.com"), dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The server keeps every requested address, so exactly one entry proves one request was
        // made.
        assertTrue(waitFor { onServer(chat).transcriptEmails == listOf("me@example.com") })
    }

    @Test
    fun aDepartmentChosenInAnOpenChatMovesTheChatOnTheServer() {
        serve()
        // Starting without a department means that both choices below are real moves.
        val chat = chat(sales = false)
        val activity = open("chid" to chat.chid)
        // Matches only a shown, clickable TextView whose text equals the name; laidOut lays out
        // the list so that its rows exist.
        val choice = { name: String -> views(laidOut(activity)).firstOrNull { it is TextView && it.isShown && it.text.toString() == name && it.hasOnClickListeners() } }
        // Support (d2) comes first although it is configured unavailable, so a choice made inside
        // the chat is still applied and recorded.
        for ((id, name) in listOf("d2" to "Support", "d1" to "Sales")) {
            // The form_type property makes the reply render as department choices.
            server.store.reply(chat.visitorid, "Which team?", JsonObject().apply { addProperty("form_type", "department") })
            assertTrue(waitFor { choice(name) != null })

            choice(name)!!.performClick()

            assertTrue(waitFor { onServer(chat).departmentName == name })
            assertEquals(id, onServer(chat).departmentId)
            // The local row's deptid must follow the server after each move.
            assertEquals(id, CursorUtility.getChat(chat.chid)?.deptid)
        }
        // The server records every move, in order.
        assertEquals(listOf("Support", "Sales"), onServer(chat).departmentChanges)
    }

    @Test
    fun theQueueBannerFollowsTheServerAndAnExpiredWaitIsMissed() {
        serve("\"chat_waiting_time\": 30", "\"queue_position_wait_time\": 60")
        val queued = chat(waiting = true)
        val activity = open("chid" to queued.chid)
        // The banner stays hidden until the server reports a position.
        assertTrue(!visible(activity, R.id.siq_queue_layout))

        server.store.queue(queued.visitorid, 3)

        // Position 3 is shown padded to two digits.
        assertTrue(waitFor { visible(activity, R.id.siq_queue_layout) && text(activity, R.id.siq_queue_position) == "03" })
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // a second later the countdown shows minutes and seconds
        // The pattern admits 02 or 03 minutes, so the check does not depend on the exact second at
        // which the countdown is read.
        assertTrue(waitFor { text(activity, R.id.siq_queue_subtitle).contains(Regex("0[23]:\\d\\d")) })

        // A second waiting chat in its own screen; advancing the clock 31 seconds passes the
        // 30-second chat_waiting_time.
        val waiting = chat(waiting = true)
        open("chid" to waiting.chid)
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS)
        assertTrue(waitFor { onServer(waiting).status == ChatStore.MISSED })
        // The reason separates a timed-out wait from a chat the visitor ended.
        assertEquals("waiting_timeout", onServer(waiting).endedReason)
    }

    @Test
    fun aQuestionToAnOfflineDepartmentWithAWaitingTimeIsLeftMissed() {
        serve("\"chat_waiting_time\": 30")
        // No chid is passed, so sending starts a new chat in d2, which the config marks
        // unavailable.
        val activity = open("department_id" to "d2", "department_name" to "Support")

        activity.findViewById<EditText>(R.id.siq_msg_input).setText("Anyone in support?")
        activity.findViewById<View>(R.id.siq_send_button).performClick()

        // The chat's id is not known here, so it is found by its question text.
        assertTrue(waitFor { CursorUtility.getChats().any { it.question == "Anyone in support?" && it.status == SalesIQChat.STATUS_MISSED } })
        val chat = CursorUtility.getChats().first { it.question == "Anyone in support?" }
        assertEquals(ChatStore.MISSED, server.store.find(chat.visitorid)?.status)
    }

    @Test
    fun endChatFromTheMenuShowsTheCountdownAsksAndEndsTheChat() {
        serve()
        // The timer starts now, in epoch seconds, with an end value of 90, so the clock should
        // read between 60 and 90 while the test runs.
        val chat = chat { timerStartTime = System.currentTimeMillis() / 1000; timerEndTime = 90 }
        val activity = open("chid" to chat.chid)
        assertTrue(waitFor { visible(activity, R.id.siq_timer_layout) })
        // The regex matches 60–89 or 90 followed by a space; the clock text is passed as the
        // failure message.
        assertTrue(text(activity, R.id.siq_timerclocktext), Regex("\\b([6-8]\\d|90) ").containsMatchIn(text(activity, R.id.siq_timerclocktext)))

        // Menu item 2 is the one this test expects to raise the end-chat confirmation.
        shadowOf(activity).clickMenuItem(2)
        TestServer.idle()
        assertEquals(app.getString(R.string.livechat_messages_endchat_confirmation), dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue(waitFor { onServer(chat).status == ChatStore.ENDED })
        assertEquals("visitor", onServer(chat).endedReason)
        // After the chat ends, the input bar is hidden and the local row is closed.
        assertTrue(waitFor { !visible(activity, R.id.siq_message_input_layout) })
        assertEquals(SalesIQChat.STATUS_CLOSED, CursorUtility.getChat(chat.chid)?.status)
    }

    @Test
    fun typedTextReachesTheServerEveryThreeSecondsWhileTyping() {
        serve()
        val chat = chat()
        val activity = open("chid" to chat.chid)
        val input = activity.findViewById<EditText>(R.id.siq_msg_input)
        // The test waits for the message list to load so that typing lands on a ready screen.
        assertTrue(waitFor { activity.findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview).adapter!!.itemCount > 0 })
        // Typed while the live connection is still opening, the text only reports offline and starts no draft loop.
        assertTrue(waitFor { LiveChatAdapter.getConnectionStatus() == LiveChatAdapter.Status.CONNECTED })

        input.setText("Tomo")
        // The first text is reported straight away.
        assertTrue(waitFor { onServer(chat).draft == "Tomo" })
        input.setText("Tomorrow at")
        // Real time passes and the server is idled, giving any request a chance to arrive before
        // its absence is asserted.
        Thread.sleep(300)
        TestServer.idle()
        assertEquals("Tomo", onServer(chat).draft)

        // Advancing the clock three seconds lets the draft loop fire and send the newer text.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(waitFor { onServer(chat).draft == "Tomorrow at" })
    }

    @Test
    fun aWrongAddressIsRefusedInTheDialog() {
        serve()
        val chat = chat()
        // Same ended-chat setup as the transcript test, so the transcript dialog is available.
        server.store.operatorEnd(chat.visitorid)
        server.storeChat(chat.visitorid)
        val activity = open("chid" to chat.chid)

        emailTranscript(activity, "me at example")

        // An invalid address raises the error toast and the dialog stays open.
        assertEquals(app.getString(R.string.livechat_messages_email_wrong), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog().isShowing)
        // Waits so that any stray request would have reached the server before the list is checked
        // for emptiness.
        Thread.sleep(300)
        assertTrue(onServer(chat).transcriptEmails.isEmpty())
    }

    @Test
    fun anEndTheServerRefusesLeavesTheChatOpen() {
        serve()
        val chat = chat()
        val activity = open("chid" to chat.chid)
        // From here the server refuses requests, so the end call fails.
        server.server.setRefusing(true)

        shadowOf(activity).clickMenuItem(2)
        TestServer.idle()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Nothing changes to poll for, so a fixed wait plus idling lets the failed call finish.
        Thread.sleep(500)
        TestServer.idle()
        // The server, the local row and the input bar all stay open.
        assertEquals(ChatStore.OPEN, onServer(chat).status)
        assertEquals(SalesIQChat.STATUS_OPEN, CursorUtility.getChat(chat.chid)?.status)
        assertTrue(visible(activity, R.id.siq_message_input_layout))
    }
}
