/*
 * Exercises replies, the message actions sheet, attachments and voice notes on ChatActivity
 * against a local test server. serve always turns on edit and reply and one department; openChat
 * creates an accepted chat with the given operator replies and waits for the last of them on
 * screen. pickAction long-presses a row until the actions sheet opens, attach and pickOption go
 * through the attachment dialog's option list, preview finds the share preview window, and touch
 * feeds motion events to the record button. Outcomes are checked on the server store's messages
 * and files, on the stored local messages and on the visible rows, mostly through waitFor;
 * tearDown closes the server.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.activities.ChatActivity
import helpers.AppUtils
import network.ChatScreen
import network.ChatScreen.messageList
import network.ChatScreen.open
import network.ChatScreen.rows
import network.ChatScreen.texts
import network.TestServer
import network.TestServer.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.io.RandomAccessFile
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

/** Replies, message actions, attachments and voice notes on the chat screen (ChatActivity + ChatFragment) against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class ChatReplyAndAttachmentTest {

    /**
     * Set by serve and closed in tearDown, so every test must call serve first.
     */
    private lateinit var server: TestServer
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = server.close()

    private fun serve(vararg extra: String) {
        // Extra fragments, such as file sharing or screenshots, are added after the two defaults.
        server = ChatScreen.serve("\"edit_reply_enabled\": true", "\"departments\": [{\"id\": \"d1\", \"name\": \"Sales\", \"available\": true}]", *extra)
    }

    /** An open chat (Ann accepted it, she said each of [replies]) shown in ChatActivity. */
    private fun openChat(vararg replies: String): Pair<SalesIQChat, AppCompatActivity> {
        // The server holds the chat with its question and the operator's replies in order.
        val chat = server.acceptedChat("Hello?", replies.toList())
        val activity = open("chid" to chat.chid).get()
        // Scrolls to the newest position on every poll, because the list can still be loading,
        // until the last reply shows in some row.
        assertTrue(waitFor { messageList(activity).scrollToPosition(0); rows(activity).any { replies.lastOrNull().orEmpty() in it.text() } })
        return chat to activity
    }

    /**
     * Row text as ChatScreen.texts finds it, joined with spaces.
     */
    private fun View.text(): String = texts(this).joinToString(" ")

    /**
     * Depth-first search: the view itself is tested first, then each child in order; the result is
     * the first match, or null.
     */
    private fun find(view: View, test: (View) -> Boolean): View? = when {
        test(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), test) }
        else -> null
    }


    /** Long-presses the message [text] (scrolled to [position]) and picks [action] (a string id) in the actions sheet. */
    private fun pickAction(activity: AppCompatActivity, text: String, action: Int, position: Int = 0) {
        // Pressed until the sheet opens: it offers nothing while the row still shows the message sending,
        // and a sync that lands meanwhile scrolls the list back to the newest message.
        assertTrue(waitFor {
            // Row 0 is the newest, so callers pass a larger position to bring an older message on
            // screen.
            messageList(activity).scrollToPosition(position)
            // Long-presses the first long-clickable view inside the row; if the row is missing,
            // the safe calls do nothing and the next poll tries again.
            rows(activity).firstOrNull { text in it.text() }?.let { find(it) { v -> v.isLongClickable } }?.performLongClick()
            TestServer.idle()
            activity.supportFragmentManager.findFragmentByTag("message_actions") != null
        })
        // The sheet is found by its fragment tag.
        val sheet = activity.supportFragmentManager.findFragmentByTag("message_actions") as MessageActionsBottomSheet
        // The action is the clickable view whose text equals the string resource.
        find(sheet.requireView()) { it.isClickable && it.text() == app.getString(action) }!!.performClick()
        // 500 ms of main-looper time lets the sheet close and the action take effect before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun send(activity: Activity, text: String) {
        activity.findViewById<EditText>(R.id.siq_msg_input).setText(text)
        activity.findViewById<View>(R.id.siq_send_button).performClick()
        // Idled so the send request is handled before the caller's assertions.
        TestServer.idle()
    }

    /**
     * Server messages are looked up by the chat's visitor id.
     */
    private fun serverMessages(chat: SalesIQChat) = server.store.find(chat.visitorid).messages

    @Test
    fun aReplyQuotesItsMessageAndATapOnTheQuoteJumpsBackToIt() {
        serve()
        // 14 notes after the quoted message put it 14 rows above the newest, hence position 14
        // below.
        val notes = (1..14).map { "Note $it" }.toTypedArray()
        val (chat, activity) = openChat("We ship worldwide", *notes)
        pickAction(activity, "We ship worldwide", R.string.mobilisten_message_action_reply, position = 14)

        // The reply bar is open when its height is above 0 and shows the quoted text.
        assertTrue(activity.findViewById<View>(R.id.layout_edit_reply).layoutParams.height > 0)
        assertEquals("We ship worldwide", activity.findViewById<TextView>(R.id.edit_or_reply_message_sub_text).text.toString())
        send(activity, "Even to Canada?")
        // Sending collapses the bar to height 0 and clears the input at once.
        assertEquals(0, activity.findViewById<View>(R.id.layout_edit_reply).layoutParams.height)
        assertEquals("", activity.findViewById<EditText>(R.id.siq_msg_input).text.toString())

        // The server id of the quoted message, which the reply must carry in reply_to.
        val quoted = serverMessages(chat).first { it.get("text").asString == "We ship worldwide" }.get("id").asString
        assertTrue(waitFor { serverMessages(chat).any { it.get("text").asString == "Even to Canada?" && it.get("reply_to").asString == quoted } })
        // The newest row shows the reply together with its quote.
        assertTrue(waitFor { rows(activity).first().text().let { "Even to Canada?" in it && "We ship worldwide" in it } })
        assertEquals("", activity.findViewById<EditText>(R.id.siq_msg_input).text.toString())
        val scrollButton = activity.findViewById<View>(R.id.fab_scroll_to_end)

        // Tapping the quote scrolls back to the original: the reply leaves the screen and the
        // scroll-to-end button appears.
        rows(activity).first().findViewById<View>(R.id.replied_message_background).performClick()

        assertTrue(waitFor { rows(activity).none { "Even to Canada?" in it.text() } && rows(activity).any { "We ship worldwide" in it.text() } && scrollButton.visibility == View.VISIBLE })
        scrollButton.performClick()
        assertTrue(waitFor { "Even to Canada?" in rows(activity).first().text() })
    }

    @Test
    fun theActionsSheetEditsAndDeletesAVisitorMessage() {
        serve()
        val (chat, activity) = openChat("How can I help?")
        send(activity, "I need a refnud")
        // Waits for Sent because the sheet offers no actions while the row still shows the message
        // sending.
        assertTrue(waitFor { CursorUtility.getMessages(chat.chid).any { it.content == "I need a refnud" && it.status == Message.Status.Sent } })

        pickAction(activity, "I need a refnud", R.string.mobilisten_message_action_edit)
        // Edit loads the message text into the input; sending replaces it.
        assertEquals("I need a refnud", activity.findViewById<EditText>(R.id.siq_msg_input).text.toString())
        send(activity, "I need a refund")

        // The server keeps the new text with edited set to true.
        assertTrue(waitFor { serverMessages(chat).any { it.get("text").asString == "I need a refund" && it.get("edited").asBoolean } })
        assertTrue(waitFor { rows(activity).any { "I need a refund" in it.text() } })

        pickAction(activity, "I need a refund", R.string.mobilisten_message_action_delete)

        assertTrue(waitFor { serverMessages(chat).any { it.get("deleted").asBoolean } })
        // After delete, the row shows the deleted-message text in place of the message.
        assertTrue(waitFor { rows(activity).any { app.getString(R.string.mobilisten_message_deleted) in it.text() } })
    }

    /**
     * The same provider authority the chat uses, so the URI resolves within the app.
     */
    private fun contentUri(file: File): Uri = FileProvider.getUriForFile(app, app.packageName + ".siqfileprovider", file)

    /** Taps the attach button and the option [option] (a string id); answers the screen it starts for a result. */
    private fun attach(activity: Activity, option: Int): Intent {
        pickOption(activity, option)
        assertTrue(waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null })
        // Taking the intent consumes it, so the next attach waits for a new one.
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    private fun pickOption(activity: Activity, option: Int) {
        val button = activity.findViewById<View>(R.id.siq_attachment_button)
        // Waits until the button has a click listener, since the screen sets it up asynchronously.
        assertTrue(waitFor { button.hasOnClickListeners() })
        button.performClick()
        // Idling lets the options dialog show before it is read.
        TestServer.idle()
        val options = find(ShadowDialog.getLatestDialog().window!!.decorView) { it is RecyclerView } as RecyclerView
        // The list is measured and laid out by hand, 1080 wide and up to 1920 high, so its rows
        // exist before they are searched.
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        options.layout(0, 0, 1080, options.measuredHeight)
        (0 until options.childCount).map { options.getChildAt(it) }.first { it.text() == app.getString(option) }.performClick()
    }

    /** The share preview window over the chat. */
    private fun preview(activity: Activity): View? =
        Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.firstOrNull { it.findViewById<View>(R.id.siq_imagepreview_send_layout) != null }

    /**
     * Attachment objects of the server's file messages, in message order.
     */
    private fun serverFiles(chat: SalesIQChat) = serverMessages(chat).filter { it.get("type").asString == "file" }.map { it.getAsJsonObject("attachment") }

    @Test
    fun aPickedFileIsPreviewedThenSentAndShownAsAFile() {
        serve("\"file_sharing_enabled\": true")
        val (chat, activity) = openChat("Send me the invoice")
        // Known content, so the bytes stored on the server can be compared exactly.
        val file = File(app.cacheDir, "invoice.pdf").apply { writeText("%PDF-1.4 invoice 42") }

        val picker = attach(activity, R.string.livechat_messages_option_sharefile)
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // A single file returned through setData rather than ClipData.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(contentUri(file)))
        // Up to 15 seconds, since the file is read before the preview opens.
        assertTrue(waitFor(15000) { preview(activity) != null })
        assertEquals(app.getString(R.string.livechat_messages_option_sharefile), preview(activity)!!.findViewById<TextView>(R.id.siq_imgpreview_title).text.toString())
        preview(activity)!!.findViewById<View>(R.id.siq_imagepreview_send_layout).performClick()

        assertTrue(waitFor { serverFiles(chat).size == 1 })
        val sent = serverFiles(chat).single()
        // The server stores exactly the file's bytes.
        assertEquals("%PDF-1.4 invoice 42", String(server.store.file(sent.get("file_id").asString).bytes))
        // The newest row shows the name under which the server recorded the file.
        assertTrue(waitFor { rows(activity).first().text().contains(sent.get("name").asString) })
        assertEquals(null, preview(activity))
    }

    @Test
    fun theCamerasPhotoIsPreviewedAsAnImageAndSent() {
        serve("\"file_sharing_enabled\": true")
        val (chat, activity) = openChat("Show me the damage")
        // Camera permission is granted before the option is picked.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        val camera = attach(activity, R.string.livechat_messages_option_takephoto)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // Writes a 4×3 JPEG to the output URI the intent supplied, as a camera app would; the
        // result carries no data because the photo is already at that URI.
        app.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)

        assertTrue(waitFor(15000) { preview(activity) != null })
        // The preview is titled as an image share, not a file share.
        assertEquals(app.getString(R.string.livechat_messages_shareimage), preview(activity)!!.findViewById<TextView>(R.id.siq_imgpreview_title).text.toString())
        preview(activity)!!.findViewById<View>(R.id.siq_imagepreview_send_layout).performClick()
        // The server receives it with an image content type.
        assertTrue(waitFor { serverFiles(chat).singleOrNull()?.get("content_type")?.asString?.startsWith("image/") == true })
    }

    @Test
    fun aScreenshotOfTheHostsScreenIsSentWhenTheChatComesBack() {
        serve("\"file_sharing_enabled\": true", "\"screenshot_enabled\": true")
        val (chat, activity) = openChat("What do you see?")

        // Choosing the screenshot option finishes the chat screen.
        pickOption(activity, R.string.livechat_messages_option_takescreenshot)
        assertTrue(activity.isFinishing)
        // A new resumed activity, from which the chat screen is started again.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(waitFor { shadowOf(host).peekNextStartedActivity() != null })
        // The chat screen is rebuilt from the intent that was started on that activity.
        Robolectric.buildActivity(ChatActivity::class.java, shadowOf(host).nextStartedActivity).setup()

        // The file arrives named with the screenshot_ prefix.
        assertTrue(waitFor { serverFiles(chat).singleOrNull()?.get("name")?.asString?.startsWith("screenshot_") == true })
        // ISO-8859-1 maps each byte to one character, so the check compares the first bytes with
        // the PNG file signature.
        assertTrue(String(server.store.file(serverFiles(chat).single().get("file_id").asString).bytes, Charsets.ISO_8859_1).startsWith("\u0089PNG"))
    }

    @Test
    fun aFileOverTheSizeLimitIsRefusedInADialog() {
        serve("\"file_sharing_enabled\": true")
        val (chat, activity) = openChat("Send the video")
        // A sparse 50,000,001-byte file, sized without writing content.
        val file = File(app.cacheDir, "holiday.mp4").apply { RandomAccessFile(this, "rw").use { it.setLength(50_000_001L) } }

        shadowOf(activity).receiveResult(attach(activity, R.string.livechat_messages_option_sharefile), Activity.RESULT_OK, Intent().setData(contentUri(file)))

        // Compares only the first 12 characters of the message, formatted with an empty size, so
        // the test need not know how the limit is written.
        assertTrue(waitFor(15000) { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()?.startsWith(app.getString(R.string.mobilisten_file_upload_size_limit_exceeded, "").take(12)) == true })
        assertEquals(null, preview(activity))
        // No preview opened and nothing reached the server.
        assertTrue(serverFiles(chat).isEmpty())
    }

    @Test
    fun aCancelledUploadFailsAndNeverReachesTheServer() {
        serve("\"file_sharing_enabled\": true")
        val (chat, activity) = openChat("Send the backup")
        // 30,000,000 bytes, large enough that the upload is still running when the cancel is
        // tapped.
        val file = File(app.cacheDir, "backup.zip").apply { RandomAccessFile(this, "rw").use { it.setLength(30_000_000L) } }
        val picker = attach(activity, R.string.livechat_messages_option_sharefile)
        // A server that takes the connection but reads nothing: the upload stalls part way.
        val stalled = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
        TestServer.pointAt("http://127.0.0.1:" + stalled.localPort)

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(contentUri(file)))
        assertTrue(waitFor(15000) { preview(activity) != null })
        preview(activity)!!.findViewById<View>(R.id.siq_imagepreview_send_layout).performClick()
        // A visible progress bar on the newest row shows the upload is under way.
        assertTrue(waitFor(15000) { rows(activity).first().findViewById<View>(R.id.siq_att_progressbar)?.visibility == View.VISIBLE })
        // The action icon on the uploading row cancels it.
        rows(activity).first().findViewById<View>(R.id.siq_att_action_icon).performClick()

        // The cancelled file message is stored locally as Failure.
        assertTrue(waitFor { CursorUtility.getMessages(chat.chid).any { it.messageType == Message.Type.File && it.status == Message.Status.Failure } })
        stalled.close()
        TestServer.pointAt(server.server.url)
        // The sleep gives any stray request time to arrive before the server is checked.
        Thread.sleep(300)
        assertTrue(serverFiles(chat).isEmpty())
        // The progress bar leaves the row once the upload is cancelled.
        assertTrue(waitFor { rows(activity).first().findViewById<View>(R.id.siq_att_progressbar)?.visibility == View.GONE })
    }

    /** A microphone that hears a steady tone, 50 ms a read. */
    private fun microphone() {
        // Microphone permission is granted so recording can start.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                // Each read takes 50 ms and fills the whole requested span with the byte 7,
                // returning the full size, so the recorder never runs short of data.
                Thread.sleep(50)
                data.fill(7, offset, offset + size)
                return size
            }
        })
    }

    /** A touch of the record button (it holds the send button, which records while the input is empty). */
    private fun touch(activity: Activity, action: Int, x: Float) {
        // Down time 0, y fixed at 2, meta state 0; only the action and x vary between calls.
        activity.findViewById<View>(R.id.siq_record_button).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 2f, 0))
        TestServer.idle()
    }

    /**
     * Centre of the send button in its parent's coordinates, where the press starts.
     */
    private fun sendButtonX(activity: Activity) = activity.findViewById<View>(R.id.siq_send_button).let { it.left + it.width / 2f }

    /** The input bar is back in place of the recording bar. */
    private fun inputBarBack(activity: Activity) = activity.findViewById<View>(R.id.siq_message_input_layout).visibility == View.VISIBLE &&
        activity.findViewById<View>(R.id.siq_recording_layout).visibility != View.VISIBLE

    @Test
    fun aHeldRecordingShowsItsTimerStopsAtTheLimitAndGoesAsAWavFile() {
        serve()
        val (chat, activity) = openChat("Tell me about it")
        microphone()
        // A line sent first leaves the input empty, so the notes record.
        send(activity, "Here it is:")
        assertTrue(waitFor { "Here it is:" in rows(activity).first().text() })

        touch(activity, MotionEvent.ACTION_DOWN, sendButtonX(activity))
        // The recording bar shows as soon as the button is pressed.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.siq_recording_layout).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // After 1.5 s the timer reads minutes, two-digit seconds and a fraction, e.g. 0:01.5.
        assertTrue(Regex("0:\\d\\d\\.\\d+").matches(activity.findViewById<TextView>(R.id.siq_recording_time).text))
        // 150 s of looper time with the button still held; recording must stop by itself at its
        // limit and send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150))

        assertTrue(waitFor(10000) { serverFiles(chat).size == 1 })
        val note = serverFiles(chat).single()
        // On failure the message prints the attachment JSON.
        assertTrue(note.toString(), note.get("name").asString.endsWith(".wav") && "wav" in note.get("content_type").asString)
        val bytes = server.store.file(note.get("file_id").asString).bytes
        // A WAV file starts with RIFF at bytes 0 to 3 and has WAVE at bytes 8 to 11.
        assertEquals("RIFF", String(bytes, 0, 4))
        assertEquals("WAVE", String(bytes, 8, 4))
        // The input bar replaces the recording bar after sending.
        assertTrue(inputBarBack(activity))

        // The next note, held at once and past the limit, stops at it and goes too.
        touch(activity, MotionEvent.ACTION_DOWN, sendButtonX(activity))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150))
        assertTrue(waitFor(10000) { serverFiles(chat).size == 2 })
        assertTrue(inputBarBack(activity))
    }

    @Test
    fun slidingAwayCancelsTheRecordingAndSendsNothing() {
        serve()
        val (chat, activity) = openChat("Tell me about it")
        microphone()
        val x = sendButtonX(activity)

        touch(activity, MotionEvent.ACTION_DOWN, x)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // Moving a full screen width towards the start is past any slide distance, so the
        // recording is cancelled and its timer cleared.
        touch(activity, MotionEvent.ACTION_MOVE, x - AppUtils.getScreenWidth())

        assertEquals("", activity.findViewById<TextView>(R.id.siq_recording_time).text.toString())
        assertTrue(inputBarBack(activity))

        // In a right-to-left layout the start of the screen is on the right.
        RuntimeEnvironment.setQualifiers("+ldrtl")
        touch(activity, MotionEvent.ACTION_DOWN, x)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // Same full-width slide, now to the right.
        touch(activity, MotionEvent.ACTION_MOVE, x + AppUtils.getScreenWidth())
        assertEquals("", activity.findViewById<TextView>(R.id.siq_recording_time).text.toString())
        assertTrue(inputBarBack(activity))
        // Looper time and a sleep give any upload time to land before the test checks that none
        // did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        Thread.sleep(500)
        assertTrue(serverFiles(chat).isEmpty())
    }
}
