/*
 * Renders real MessagesAdapter rows in a laid-out RecyclerView under Robolectric and checks each
 * message kind against its view holder and views. One recording object stands in for every
 * listener the adapter calls, and each callback appends a short tagged string to one list. Tests
 * build messages, show them newest first, then tap or long-press views by id. They compare the
 * recorded strings, in order, with what each tap should reach. Upload progress, cancel and opening
 * a local file use a chat whose top sync is complete.
 */
package com.zoho.livechat.android.modules.messages.ui

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.adapters.viewholder.AttachmentMessageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.InfoMessageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.RatingMessageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.TextMessageViewHolder
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.MessageClickListener
import listeners.MessageSelectionListener
import listeners.ScrollListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MessagesAdapterTest {

    /**
     * Implements every listener interface the adapter needs, so one instance can be passed for all
     * of them. Callbacks a test checks append "kind:id[:extra]" to calls, while the others do
     * nothing, so an unexpected call to a recorded callback changes the compared list.
     */
    private class RecordingListener : ChatItemListener, AttachmentListener, ChatActionListener, LoadMoreListener,
        MessageActionListener, MessageClickListener, MessageSelectionListener, ScrollListener {
        val calls = mutableListOf<String>()
        override fun retryMessage(message: Message) { calls += "retry:${message.id}" }
        override fun onRatingIconClick(message: Message) { calls += "rating:${message.id}:${message.content}" }
        override fun openFile(file: File) { calls += "openFile:${file.name}" }
        override fun openImageViewer(imageView: ImageView, message: Message) { calls += "imageViewer:${message.id}" }
        override fun updateLocalFileSize(message: Message) { calls += "localSize:${message.id}" }
        override fun onCancelMessageTransfer(chatId: String, messageId: String) { calls += "cancel:$messageId" }
        override fun openBotCardImage(message: Message) { calls += "cardImage:${message.id}" }
        override fun showBotCardImage(message: Message, position: Int) { calls += "cardImages:${message.id}:$position" }
        override fun onSendMessage(message: String, availedOffer: Message.Type?, offerId: Any?, responseId: String?) {}
        override fun sendTextMessage(text: String?, visibility: Boolean) {}
        override fun sendSkipAction() { calls += "skip" }
        override fun onRequestLog() {}
        override fun openArticles() {}
        override fun uploadFiles() {}
        override fun loadMoreMessages(message: Message) { calls += "loadMore:${message.id}" }
        override fun hideLoadingView() {}
        override fun onMessageLongClick(message: Message) { calls += "longClick:${message.id}" }
        override fun onMessageClick(message: Message, position: Int) { calls += "click:${message.id}:$position" }
        override fun onSuggestionSelected(suggestionsLayout: View, message: String, type: Message.Type?, value: String?, recId: String?): Boolean {
            calls += "suggestion:$message:$recId"
            return true
        }
        override fun onDepartmentSelectedForChat(department: Department, chatId: String) {}
        override fun onDepartmentChangeSelected(department: Department) {}
        override fun onReply(message: Message) { calls += "reply:${message.id}" }
    }

    /**
     * A fully set-up activity supplies the context, theme and window that the RecyclerView and its
     * rows inflate against.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val listener = RecordingListener()

    /**
     * time is the id read as a number, so a larger id is a later message. The lists below run from
     * the highest id to the lowest to match the newest-first order.
     */
    private fun message(id: String, type: Message.Type, status: Message.Status = Message.Status.Sent, content: String? = "text $id") =
        Message(conversationId = "conv", visitorId = "v", chatId = "chat", messageType = type, status = status, id = id,
            content = content, displayName = "Operator", time = id.toLong())

    /**
     * File rows have null text content and carry only a file name and a 2048-byte size, so they
     * render as attachments.
     */
    private fun file(id: String, type: Message.Type, name: String) =
        message(id, type, content = null).copy(attachment = Message.Attachment(fileName = name, fileSize = 2048L))

    /** Shows [messages] (newest first, as the chat screen does) in a laid-out list. */
    private fun show(messages: List<Message>, chat: SalesIQChat? = null): RecyclerView {
        // The adapter starts empty and receives the messages through updateMessages, the same
        // update path the screen uses.
        val adapter = MessagesAdapter(emptyList(), chat, true, listener) {}
        adapter.setListener(listener)
        val list = RecyclerView(activity)
        // reverseLayout true puts adapter position 0, the newest message, at the bottom, as a chat
        // shows it.
        list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true)
        list.adapter = adapter
        activity.setContentView(list)
        adapter.updateMessages(messages)
        // Runs any work the update posted to the main looper before the list is measured, so every
        // row exists.
        shadowOf(Looper.getMainLooper()).idle()
        // An exact 1080 by 6000 pixel size is tall enough for all eight rows of the first test to
        // be laid out. findViewHolderForAdapterPosition only finds rows that are attached, so a
        // shorter list would leave some positions without a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
        return list
    }

    /**
     * The !! makes a test fail at once on a position that was never laid out.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!

    @Test
    fun eachKindOfMessageGetsItsRow() {
        // Only the quoted text is checked on the reply row, so this message needs just its
        // content.
        val quoted = message("1", Message.Type.Text, content = "the question asked before")
        val messages = listOf(
            message("10", Message.Type.Question).copy(replyTo = quoted),
            file("9", Message.Type.Image, "photo.png"),
            file("8", Message.Type.File, "report.pdf"),
            file("7", Message.Type.Audio, "song.mp3"),
            file("6", Message.Type.Video, "clip.mp4"),
            message("5", Message.Type.Info, content = "Operator joined"),
            message("4", Message.Type.Feedback, content = null),
            message("3", Message.Type.Text),
        )
        val list = show(messages)

        // A Question that quotes another message still uses the text row, with the replied-message
        // block made visible and filled from replyTo's content.
        val reply = list.row(0)
        assertTrue(reply is TextMessageViewHolder)
        assertEquals(View.VISIBLE, reply.itemView.findViewById<View>(R.id.replied_message_background)!!.visibility)
        assertEquals("the question asked before", reply.itemView.findViewById<TextView>(R.id.text_view_replied_message)!!.text.toString())
        assertTrue(list.row(1) is AttachmentMessageViewHolder)
        // The image and the PDF share the attachment holder: the preview view is shown for the
        // image and hidden for the PDF, whose row shows its file name instead.
        assertEquals(View.VISIBLE, list.row(1).itemView.findViewById<View>(R.id.siq_msg_img_view)!!.visibility)
        assertEquals("report.pdf", list.row(2).itemView.findViewById<TextView>(R.id.siq_att_name)!!.text.toString())
        assertEquals(View.GONE, list.row(2).itemView.findViewById<View>(R.id.siq_msg_img_view)!!.visibility)
        assertTrue(list.row(3) is AttachmentMessageViewHolder)
        assertTrue(list.row(4) is AttachmentMessageViewHolder)
        assertEquals("Operator joined", list.row(5).itemView.findViewById<TextView>(R.id.siq_info_msg)!!.text.toString())
        assertTrue(list.row(5) is InfoMessageViewHolder)
        // A Feedback message with null content still gets the rating row, whose smiley views the
        // second test taps.
        assertTrue(list.row(6) is RatingMessageViewHolder)
        assertEquals("text 3", list.row(7).itemView.findViewById<TextView>(R.id.siq_message_text)!!.text.toString())
    }

    @Test
    fun rowTapsReachTheListeners() {
        // A Failure status gives this row the failed-status icon that the retry tap below needs.
        val failed = message("6", Message.Type.Text, Message.Status.Failure)
        val withSuggestions = message("5", Message.Type.Text)
            .copy(meta = Message.Meta(suggestions = listOf("Pricing", "Support")))
        val reply = message("4", Message.Type.Question).copy(replyTo = message("1", Message.Type.Text))
        val image = file("3", Message.Type.Image, "photo.png")
        val feedback = message("2", Message.Type.Feedback, content = null)
        // The chat is given here because the reply, retry and rating taps below are checked
        // against it.
        val chat = SalesIQChat("conv", "chat", "v", 1L, 2)
        // Newest first: the suggestions are live only on the newest message.
        val list = show(listOf(withSuggestions, failed, reply, image, feedback), chat)

        val suggestions = list.row(0).itemView.findViewById<LinearLayout>(R.id.siq_suggestions_list)!!
        // Child 1 of the suggestions layout is "Support", the second entry, and picking it is
        // expected to hide the whole layout.
        suggestions.getChildAt(1).performClick()
        assertEquals(View.GONE, suggestions.visibility)
        // This tap and the next long press hit two views of the same failed row, giving retry and
        // then longClick for id 6.
        list.row(1).itemView.findViewById<View>(R.id.siq_message_status_failed)!!.performClick()
        list.row(1).itemView.findViewById<View>(R.id.siq_msg_text_layout)!!.performLongClick()
        list.row(2).itemView.findViewById<View>(R.id.replied_message_background)!!.performClick()
        list.row(3).itemView.findViewById<View>(R.id.siq_msg_img_view)!!.performClick()
        list.row(4).itemView.findViewById<View>(R.id.siq_rating_happy)!!.performClick()

        // loadMore:2 comes before any tap, so laying out the oldest shown message, id 2, already
        // asks for older messages. The suggestion entry carries message id 5 as recId, and the
        // rating entry records the smiley's value, happy, as the content.
        assertEquals(
            listOf("loadMore:2", "suggestion:Support:5", "retry:6", "longClick:6", "reply:4", "imageViewer:3", "rating:2:happy"),
            listener.calls
        )
    }

    @Test
    fun anUploadShowsItsProgressAndCancelReachesTheListener() {
        // A File message in Sending status is an upload still in progress.
        val sending = file("2", Message.Type.File, "report.pdf").copy(status = Message.Status.Sending)
        // The sending file row is checked with this chat after its top sync has completed.
        val chat = SalesIQChat("conv", "chat", "v", 1L, 2).apply { isTopSyncCompleted = true }
        val row = show(listOf(sending), chat).row(0).itemView

        val progress = row.findViewById<ProgressBar>(R.id.siq_att_progressbar)!!
        assertEquals(View.VISIBLE, progress.visibility)
        // Indeterminate means no byte count is shown yet, only activity.
        assertTrue(progress.isIndeterminate)
        // During an upload the action icon cancels the transfer, and the listener receives the
        // message id.
        row.findViewById<View>(R.id.siq_att_action_icon)!!.performClick()
        assertEquals(listOf("cancel:2"), listener.calls)
    }

    @Test
    fun aFileOnTheDeviceOpensOnATap() {
        // A real file in the cache directory, so the row can find it through localPath.
        val file = File(activity.cacheDir, "report.pdf").apply { writeText("pdf") }
        val local = file("2", Message.Type.File, "report.pdf").copy(extras = Message.Extras(localPath = file.path))
        val chat = SalesIQChat("conv", "chat", "v", 1L, 2).apply { isTopSyncCompleted = true }
        val row = show(listOf(local), chat).row(0).itemView

        // With the file already on the device there is nothing to download, so the action icon is
        // hidden.
        assertEquals(View.GONE, row.findViewById<View>(R.id.siq_att_action_icon)!!.visibility)
        // Tapping the attachment area opens the local file itself, recorded by its name.
        row.findViewById<View>(R.id.siq_msg_att_view)!!.performClick()
        assertEquals(listOf("openFile:report.pdf"), listener.calls)
    }
}
