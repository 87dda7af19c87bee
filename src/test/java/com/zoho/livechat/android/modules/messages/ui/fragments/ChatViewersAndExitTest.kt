/*
 * Exercises the chat screen's per-message viewers, its rating and log-sharing cards, proactive
 * replies with consent and forms, Back, and the powered-by badge. serve starts the test server
 * with one available department, d1, plus optional config fragments. openChat takes an
 * operator-accepted chat, message writes received-style rows straight into CursorUtility, and
 * server.store.reply pushes operator messages of a given type and returns their JSON. rowOf polls
 * the laid-out list until a row's view holder carries the wanted message id, and click taps a
 * child view and idles so the resulting work runs. Outcomes are read from the server's ChatStore,
 * the local store, started intents, fragment tags, preferences and listener callbacks.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ViewBotCardImageActivity
import com.zoho.livechat.android.messaging.wms.common.WmsUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.LauncherUtil
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.ui.adapters.viewholder.MessagesBaseViewHolder
import com.zoho.livechat.android.ui.fragments.ArticlesFragment
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.LogsUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import network.ChatScreen
import network.ChatScreen.laidOut
import network.ChatScreen.rows
import network.ChatScreen.texts
import network.TestServer
import network.TestServer.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The chat screen's viewers, rating, proactive reply, Back, logs and powered-by link, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class ChatViewersAndExitTest {

    /**
     * Assigned only in serve, which every test calls before tearDown closes it.
     */
    private lateinit var server: TestServer
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = server.close()

    private fun serve(vararg extra: String) {
        // Only d1 is configured, and the extra fragments are appended after it.
        server = ChatScreen.serve("\"departments\": [{\"id\": \"d1\", \"name\": \"Sales\", \"available\": true}]", *extra)
    }

    private fun openChat(): SalesIQChat = server.acceptedChat()

    /**
     * A null chid is passed through as the extra value unchanged.
     */
    private fun open(chid: String?): ChatActivity = ChatScreen.open("chid" to chid).get()

    /** The row of the list showing the message [id] (laid out as on a phone screen). */
    private fun rowOf(activity: ChatActivity, id: String): View {
        // The row is set inside the polled lambda because rows exist only after the list has
        // loaded and been laid out, which waitFor retries until it happens.
        var row: View? = null
        assertTrue(waitFor {
            val recycler = laidOut(activity)
            row = (0 until recycler.childCount).map { recycler.getChildAt(it) }
                .firstOrNull { (recycler.getChildViewHolder(it) as? MessagesBaseViewHolder)?.message?.id == id }
            row != null
        })
        return row!!
    }

    /** Stores a message of [chat] as the local store keeps a received one. */
    private fun message(chat: SalesIQChat, id: String, type: Message.Type, content: String? = null, meta: Message.Meta? = null, extras: Message.Extras? = null) =
        Message(chat.convID, chat.visitorid, chat.chid!!, messageType = type, status = Message.Status.Sent, id = id, time = System.currentTimeMillis(),
            content = content, sender = "op1", displayName = "Ann", meta = meta, extras = extras).also { CursorUtility.saveMessage(it) }

    private fun click(row: View, id: Int) {
        row.findViewById<View>(id).performClick()
        // Idling after the click runs the navigation or network work that the click posted.
        TestServer.idle()
    }

    /**
     * The nullable cast lets a test wait until a dialog exists before using it.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    @Test
    fun theRatingIconSendsTheRatingToTheServer() {
        serve()
        val chat = openChat()
        val activity = open(chat.chid)
        // A reply of type feedback renders as a rating card, and its id is read from the returned
        // JSON.
        val card = server.store.reply(chat.visitorid, "feedback", "How did we do?", null).getAsJsonObject("message").get("id").asString

        click(rowOf(activity, card), R.id.siq_rating_happy)

        assertTrue(waitFor { server.store.find(chat.visitorid).rating == "happy" })
        assertEquals(card, server.store.find(chat.visitorid).ratedMessageId)
        // Once rated, the feedback card is removed from the local store.
        assertTrue(waitFor { CursorUtility.getMessages(chat.chid).none { it.messageType == Message.Type.Feedback } })

        // The rated card is answered: the screen opened again syncs the chat's latest messages without it.
        val thanks = server.store.reply(chat.visitorid, "Thanks!").getAsJsonObject("message").get("time").asLong
        open(chat.chid)
        // Waiting until the newest synced time reaches the reply's time proves that the reopened
        // screen actually synced before the card's absence is checked.
        assertTrue(waitFor { (MessagesRepository().getNewestSyncedTime(chat.chid!!) ?: 0) >= thanks })
        assertTrue(CursorUtility.getMessages(chat.chid).none { it.messageType == Message.Type.Feedback })
    }

    @Test
    fun attachmentsOpenInTheirViewersAndArticlesOpenOverTheChat() {
        serve()
        // Robolectric's MimeTypeMap knows no extensions by default, so pdf is registered for the
        // viewer intent to get a type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        val chat = openChat()
        // The known content is read back through the provider below, which proves that the URI
        // points at this file.
        val pdf = File(app.cacheDir, "invoice.pdf").apply { writeText("%PDF-1.4") }
        val picture = File(app.cacheDir, "photo.png").apply { writeBytes(ByteArray(8)) }
        message(chat, "file-1", Message.Type.File, extras = Message.Extras(localPath = pdf.path, fileName = "invoice.pdf"))
        message(chat, "image-1", Message.Type.Image, extras = Message.Extras(localPath = picture.path, fileName = "photo.png"))
        message(chat, "card-1", Message.Type.Text, "Our new model", Message.Meta(displayCard = Message.Meta.DisplayCard(image = "https://cdn.example/card.png")))
        val article = server.store.reply(chat.visitorid, "article", "How to pack a return", null).getAsJsonObject("message").get("id").asString
        val activity = open(chat.chid)

        // A file opens through an ACTION_VIEW intent on a content URI from the SDK's file provider
        // authority.
        click(rowOf(activity, "file-1"), R.id.siq_msg_att_view)
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("com.zoho.livechat.android.siqfileprovider", view.data!!.authority)
        assertEquals("application/pdf", view.type)
        assertEquals("%PDF-1.4", app.contentResolver.openInputStream(view.data!!)!!.reader().readText())

        // An image opens ImageViewerFragment over the chat, and Back dismisses it before the next
        // row is clicked.
        click(rowOf(activity, "image-1"), R.id.siq_msg_img_view)
        assertTrue(waitFor { activity.supportFragmentManager.findFragmentByTag(ImageViewerFragment::class.java.name) != null })
        activity.onBackPressedDispatcher.onBackPressed()
        TestServer.idle()

        // A display card's image starts ViewBotCardImageActivity with the image URL in the
        // IMAGEURI extra.
        click(rowOf(activity, "card-1"), R.id.siq_chat_card_image)
        val card = shadowOf(app).nextStartedActivity
        assertEquals(ViewBotCardImageActivity::class.java.name, card.component!!.className)
        assertEquals("https://cdn.example/card.png", card.getStringExtra("IMAGEURI"))

        // An article opens ArticlesFragment, whose arguments carry the chat's chid.
        click(rowOf(activity, article), R.id.siq_msg_text_layout)
        assertTrue(waitFor { activity.supportFragmentManager.findFragmentByTag(ArticlesFragment::class.java.name)?.arguments?.getString("chid") == chat.chid })
    }

    /** A proactive chat (status 7, department set, no question yet) whose operator message the visitor answers. */
    private fun proactiveChat(): SalesIQChat {
        // Built only in the local store, with no visitor id and no question, so the first reply is
        // what starts the chat.
        val chat = SalesIQChat("conv-pro", "chid-pro", null, System.currentTimeMillis(), 7).apply { deptid = "d1"; departmentName = "Sales" }
        CursorUtility.syncConversation(chat)
        message(chat, "pro-1", Message.Type.Text, "Can I help you find something?")
        return chat
    }

    private fun reply(activity: ChatActivity, text: String) {
        activity.findViewById<EditText>(R.id.siq_msg_input).setText(text)
        activity.findViewById<View>(R.id.siq_send_button).performClick()
        TestServer.idle()
    }

    @Test
    fun aReplyToAProactiveMessageStartsTheChatOnceConsentIsGiven() {
        serve("\"chat_consent_config\": 1")
        val activity = open(proactiveChat().chid)

        reply(activity, "Yes, a gift")
        // With chat_consent_config set, the first send raises the consent dialog before anything
        // is sent.
        assertEquals(app.getString(R.string.livechat_gdpr_chatconsent_title), latestDialog()!!.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString())
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // After consent, the server holds the chat under the local chid, with the reply as its
        // question, marked proactive and kept in d1.
        assertTrue(waitFor { server.store.find("chid-pro")?.question == "Yes, a gift" })
        assertTrue(server.store.find("chid-pro").proactive)
        assertEquals("d1", server.store.find("chid-pro").departmentId)
        // Accepting once records consent, so it is no longer required.
        assertFalse(LiveChatUtil.requireChatGDPRConsent())
    }

    @Test
    fun aProactiveChatsFormTakesEachAnswerAndThenStartsTheChat() {
        // The configured form asks for a name and then an e-mail, each tagged with a visitor card
        // type.
        serve("\"form_enabled\": true", "\"form\": {\"id\": \"f1\", \"type\": \"conversation\", \"name\": \"Greeter\", \"fields\": [" +
            "{\"id\": \"name\", \"text\": \"What should we call you?\", \"meta\": {\"card\": {\"type\": \"visitor_name\"}}}, " +
            "{\"id\": \"email\", \"text\": \"Where can we e-mail you?\", \"meta\": {\"card\": {\"type\": \"visitor_email\"}}}]}")
        val activity = open(proactiveChat().chid)
        // Matches when any row's joined texts contain the question.
        fun asked(question: String) = waitFor { rows(activity).any { question in texts(it).joinToString(" ") } }

        reply(activity, "Yes, a gift")
        assertTrue(asked("What should we call you?"))
        reply(activity, "Grace Hopper")
        assertTrue(asked("Where can we e-mail you?"))
        reply(activity, "grace@harbour.example")

        // Three messages reach the server: the opening reply and the two answers, in that order.
        assertTrue(waitFor { server.store.find("chid-pro")?.messages?.size == 3 })
        assertEquals(listOf("Yes, a gift", "Grace Hopper", "grace@harbour.example"), server.store.find("chid-pro").messages.map { it.get("text").asString })
        assertEquals("Yes, a gift", server.store.find("chid-pro").question)
        // The answer to the name field becomes the stored visitor name.
        assertEquals("Grace Hopper", LiveChatUtil.getVisitorName())
    }

    @Test
    fun backClearsTheCurrentChatTellsTheHostAndRefreshesTheLauncher() {
        serve()
        val chat = openChat()
        server.store.reply(chat.visitorid, "Anything else?")
        // Records chat events, badge counts and launcher visibility so that Back's side effects
        // can be checked.
        val events = mutableListOf<Pair<String, String?>>()
        val badges = mutableListOf<Int>()
        val launcher = mutableListOf<Boolean>()
        ZohoSalesIQ.Chat.setListener { event, visitorChat -> events.add(event to visitorChat?.chatID) }
        ZohoSalesIQ.setBadgeListener { badges.add(it) }
        LauncherUtil.setVisibilityListener { launcher.add(it) }
        val activity = open(chat.chid)
        // While the screen is open, preferences hold the local pkid of the current chat.
        assertTrue(waitFor { prefs().getString("current_chat_pkid", null) == CursorUtility.getChat(chat.chid)!!.pkid })

        activity.onBackPressedDispatcher.onBackPressed()

        // Back reports CHATVIEW_CLOSE with the chat id, clears the current chat, reports the
        // current badge count, shows the launcher again and finishes the activity.
        assertTrue(waitFor { events.contains("CHATVIEW_CLOSE" to chat.chid) })
        assertNull(prefs().getString("current_chat_pkid", null))
        assertTrue(waitFor { badges.isNotEmpty() })
        assertEquals(LiveChatUtil.getBadgeCount(), badges.last())
        assertEquals(true, launcher.lastOrNull())
        assertTrue(activity.isFinishing)
    }

    private fun prefs() = MobilistenUtil.SharedPreferences.getPreferences()

    @Test
    fun theLogsAreSharedIntoTheChatAndThePoweredByLinkOpens() {
        // Enabling the advertise badge makes the powered-by link appear on the screen.
        serve("\"advertise_badge_enabled\": true")
        // An error log is added so that there is something to share.
        LogsUtil.addLog(Log.ERROR, "upload failed")
        val chat = openChat()
        val activity = open(chat.chid)
        // A log_request reply renders with a share link.
        val request = server.store.reply(chat.visitorid, "log_request", "Could you share your logs?", null).getAsJsonObject("message").get("id").asString

        assertEquals(View.VISIBLE, rowOf(activity, request).findViewById<View>(R.id.siq_share_logs_text).visibility)
        click(rowOf(activity, request), R.id.siq_share_logs_text)

        // The shared logs reach the server as an attachment whose name starts with logs_.
        assertTrue(waitFor {
            server.store.find(chat.visitorid).messages.any { it.getAsJsonObject("attachment")?.get("name")?.asString?.startsWith("logs_") == true }
        })
        val badge = activity.findViewById<View>(R.id.siq_advertise_badge_content)
        assertTrue(waitFor { badge.isShown })
        badge.performClick()
        // Tapping the badge starts an ACTION_VIEW intent for the configured link.
        val link = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://sdk-vendor.example/", link.dataString)
    }

    @Test
    fun declinedConsentKeepsTheProactiveReplyUnsentAndTheNextSendAsksAgain() {
        serve("\"chat_consent_config\": 1")
        // The proactive push needs a live connection and a visitor id before the server can
        // address it.
        assertTrue(WmsUtil.waitForConnection() && waitFor { LiveChatUtil.getAVUID() != null })
        server.store.proactive(LiveChatUtil.getAVUID(), "op1", "Ann", "d1", "Sales", "Can I help you find something?")
        // The pushed proactive chat appears locally with status 7 and no visitor id, and its chid
        // is kept in the proactive_chid preference.
        assertTrue(waitFor { CursorUtility.getChat(prefs().getString("proactive_chid", null))?.let { it.status == 7 && it.visitorid == null } == true })
        val chid = prefs().getString("proactive_chid", null)
        // Joining the proactive chat raises the consent dialog as the screen opens, and the test
        // declines it.
        val activity = ChatScreen.open("chid" to chid, "join_proactive_chat" to true).get()
        assertTrue(waitFor { latestDialog()?.isShowing == true })
        latestDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        // A send after declining asks again, and declining once more leaves the text in the input.
        reply(activity, "Maybe later")
        assertTrue(latestDialog()!!.isShowing)
        latestDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestServer.idle()

        assertEquals("Maybe later", activity.findViewById<EditText>(R.id.siq_msg_input).text.toString())
        // Waits so that any stray request would have arrived; the server still has no question and
        // consent is still required.
        Thread.sleep(300)
        assertNull(server.store.find(chid).question)
        assertTrue(LiveChatUtil.requireChatGDPRConsent())

        // The third send asks again, and accepting starts the chat as a proactive chat in d1 with
        // the kept text as its question.
        reply(activity, "Maybe later")
        assertTrue(latestDialog()!!.isShowing)
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { server.store.find(chid)?.question == "Maybe later" })
        assertTrue(server.store.find(chid).proactive)
        assertEquals("d1", server.store.find(chid).departmentId)
    }
}
