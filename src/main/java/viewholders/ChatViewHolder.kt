/*
 * Looks up every view of the chat layout once, in declaration order, as the holder is built, and
 * keeps each as a non-null property so callers read fields instead of searching the tree again. A
 * missing id fails construction at once, and a view of another class fails the cast to its
 * declared type there too. Besides lookup, the only behaviour is setConnectedBannerText, which
 * fills the banner's private text view.
 */
package viewholders

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R

/**
 * The views of the chat screen (layout siq_fragment_chat), found once when ChatFragment inflates
 * it. [rootView] is the inflated layout itself.
 */
class ChatViewHolder(val rootView: View) {

    /**
     * findViewById gives null for an id not in this layout; the elvis turns that into an exception
     * naming the id's entry, such as siq_queue_position, so the message shows which view the
     * layout lacks.
     */
    private fun <T : View> find(id: Int): T = rootView.findViewById(id)
        ?: throw IllegalStateException("siq_fragment_chat has no view " + rootView.resources.getResourceEntryName(id))

    /** The screen's root; the window insets pad it and the loading indicator is found in it. */
    val parentLayout: ConstraintLayout = find(R.id.chat_parent_layout)

    // Banners over the list
    val noInternetView: TextView = find(R.id.siq_noInternet_layout)
    val connectedBannerLayout: FrameLayout = find(R.id.siq_connected_to_banner)
    /**
     * Private, so the banner text is set only through setConnectedBannerText, while the frame
     * above stays public for showing and hiding.
     */
    private val connectedBannerTextView: TextView = find(R.id.siq_connected_to_banner_text)
    val queueLayout: LinearLayout = find(R.id.siq_queue_layout)
    val queueBannerView: LinearLayout = find(R.id.siq_queue_parent)
    val queuePositionView: TextView = find(R.id.siq_queue_position)
    val queueBannerSubtitleView: TextView = find(R.id.siq_queue_subtitle)

    // The message list
    val chatLayout: FrameLayout = find(R.id.siq_chat_layout)
    /**
     * Every lookup starts from rootView, so these views only need to be somewhere in the inflated
     * tree, not direct children of chatLayout.
     */
    val chatRecyclerView: RecyclerView = find(R.id.siq_chatmessagesrecylerview)
    val loadingView: ProgressBar = find(R.id.siq_chat_progress)
    val scrollToBottomButton: ImageView = find(R.id.fab_scroll_to_end)

    // The footer under the list
    val footerView: LinearLayout = find(R.id.siq_footer_layout)
    val endChatTimerLayout: LinearLayout = find(R.id.siq_timer_layout)
    val endChatTimerTextView: TextView = find(R.id.siq_timerclocktext)
    val queueTextView: TextView = find(R.id.siq_offline_message)
    val handOffLayout: LinearLayout = find(R.id.siq_transfer_operator_layout)
    val handOffTextView: TextView = find(R.id.siq_transfer_content)
    val handOffButton: FrameLayout = find(R.id.siq_transfer_yes)
    val handOffAcknowledgementTextView: TextView = find(R.id.siq_transfer_yes_text)
    val advertiseBadgeLayout: LinearLayout = find(R.id.siq_advertise_badge_layout)
    val advertiseBadgeLink: TextView = find(R.id.siq_advertise_badge_content)
    val infoLayout: LinearLayout = find(R.id.siq_infoview_parent)
    val chatStatusView: FrameLayout = find(R.id.siq_chat_status_layout)
    val reopenLayout: LinearLayout = find(R.id.siq_reopen_group)
    val reopenButton: TextView = find(R.id.siq_reopen_button_text)
    val restrictedInputLayout: TextView = find(R.id.siq_restricted_input_layout)
    val dividerView: View = find(R.id.siq_bottom_layout_separator)

    // The input
    val inputContainer: ConstraintLayout = find(R.id.siq_bottom_layout)
    val replyContainer: ConstraintLayout = find(R.id.layout_edit_reply)
    val previewContainer: LinearLayout = find(R.id.message_operation_parent)
    val quoteIcon: View = find(R.id.vertical_bar)
    val iconView: ImageView = find(R.id.edit_or_reply_attachment_type_image)
    val titleView: TextView = find(R.id.edit_or_reply_title_text)
    val previewView: TextView = find(R.id.edit_or_reply_message_sub_text)
    val messageActionImageView: ImageView = find(R.id.edit_or_reply_image_preview)
    val closeButton: ImageView = find(R.id.edit_or_reply_close)
    val inputBar: FrameLayout = find(R.id.siq_input_bar)
    val actionsLayout: LinearLayout = find(R.id.siq_action_layout)
    val messageInputLayout: LinearLayout = find(R.id.siq_message_input_layout)
    val inputActionsLayout: LinearLayout = find(R.id.siq_input_actions_layout)
    val attachmentButton: FrameLayout = find(R.id.siq_attachment_button)
    val attachmentIcon: ImageView = find(R.id.siq_attachment_icon)
    val contentLayout: FrameLayout = find(R.id.siq_msg_text_parent)
    val inputLayout: LinearLayout = find(R.id.siq_msg_text_layout)
    val messageEditText: EditText = find(R.id.siq_msg_input)

    // Voice notes
    val recordingLayout: LinearLayout = find(R.id.siq_recording_layout)
    val recordIcon: ImageView = find(R.id.siq_recording_icon)
    val timerText: TextView = find(R.id.siq_recording_time)
    val swipeLayout: FrameLayout = find(R.id.siq_slidecancel_view)
    val recordSlideLayout: LinearLayout = find(R.id.siq_record_slide_layout)
    /** The view the recorder scales with the sound level. */
    val recorderView: View = find(R.id.siq_record_audio_anim_view)

    // The send / record button
    val recordButton: FrameLayout = find(R.id.siq_record_button)
    val sendButton: FrameLayout = find(R.id.siq_send_button)
    val animatedView: View = find(R.id.background_animation_view)
    val contentView: FrameLayout = find(R.id.siq_send_content)
    val primaryLayout: ImageView = find(R.id.siq_send_primary)
    val alternateLayout: ImageView = find(R.id.siq_send_alternate)
    val overlayView: ImageView = find(R.id.siq_send_overlay)

    /**
     * Shows "Connected to <name>" in the banner; [attenderName] keeps its styling (it is put in
     * place of the template's %1${'$'}s).
     */
    fun setConnectedBannerText(attenderName: CharSequence?) {
        // getString with no format arguments returns the template with %1$s still in it, which the
        // search below depends on.
        val template = rootView.context.getString(R.string.livechat_chat_connected_to)
        // Replacing inside a SpannableStringBuilder keeps any spans the name carries, such as bold
        // or color, which String.format would drop by turning the name into plain text.
        val text = SpannableStringBuilder(template)
        // Only the first placeholder is replaced, and a template without one is shown unchanged.
        // For "Connected to %1$s", at is 13 and characters 13 to 17 become the name.
        val at = template.indexOf(NAME_PLACEHOLDER)
        if (at >= 0) {
            // A null name just removes the placeholder.
            text.replace(at, at + NAME_PLACEHOLDER.length, attenderName ?: "")
        }
        connectedBannerTextView.text = text
    }

    private companion object {
        /**
         * The escape yields the literal four-character %1$s, the positional placeholder used in
         * the string resource.
         */
        const val NAME_PLACEHOLDER = "%1${'$'}s"
    }
}
