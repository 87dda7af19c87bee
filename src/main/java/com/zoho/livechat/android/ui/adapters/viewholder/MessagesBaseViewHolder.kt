/*
 * Gives every message row the shared bind steps: record the message, cancel any pending highlight,
 * then fill the sender name and the status line. Subclasses extend these by calling super.bind
 * first. One MessageRowListeners instance is shared by the rows, and each tap reads its listeners
 * when it fires, so a listener set later still reaches rows already bound. The views looked up
 * here are nullable because not every row layout has them, and a missing view just skips its step.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.graphics.drawable.ColorDrawable
import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.MessageClickListener
import listeners.MessageSelectionListener
import listeners.ScrollListener
import java.util.Date

/**
 * The listeners the rows hand their taps to; the message list fills them from the chat screen.
 */
class MessageRowListeners {
    var itemListener: ChatItemListener? = null
    var attachmentListener: AttachmentListener? = null
    var chatActionListener: ChatActionListener? = null
    var loadMoreListener: LoadMoreListener? = null
    var messageActionListener: MessageActionListener? = null
    var messageClickListener: MessageClickListener? = null
    var selectionListener: MessageSelectionListener? = null
    var scrollListener: ScrollListener? = null
}

/**
 * A row of the message list. It keeps the [message] it shows, lines the bubble up on the visitor's side
 * (end) or the other side (start), fills the status line (time, sending, edited, and the failed state whose
 * tap retries) and flashes when [highlight] is asked for its position.
 */
abstract class MessagesBaseViewHolder(
    itemView: View,
    protected val listeners: MessageRowListeners
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Set only by bind; it stays null until the first bind, and highlight ignores such a row.
     */
    var message: Message? = null
        private set

    private val senderView: TextView? = itemView.findViewById(R.id.siq_sender_name)
    private val timeView: TextView? = itemView.findViewById(R.id.siq_message_time_text_view)
    private val editedView: View? = itemView.findViewById(R.id.siq_message_edited)
    private val failedIcon: ImageView? = itemView.findViewById(R.id.siq_message_status_icon)
    private val failedView: TextView? = itemView.findViewById(R.id.siq_message_status_failed)
    /**
     * One Runnable instance, so that removeCallbacks cancels exactly the pending clear.
     */
    private val clearHighlight = Runnable { itemView.background = null }

    /**
     * Shows [message]. [isNewest] is true for the latest message of the list (its suggestions and form
     * actions are live); [chat] is the conversation the list shows; [maxBubbleWidth] is the widest a
     * bubble may be (0 when the list is not measured yet).
     */
    open fun bind(message: Message, isNewest: Boolean, chat: SalesIQChat?, maxBubbleWidth: Int) {
        this.message = message
        // A recycled row may still be flashing for its previous message; clearing it here keeps
        // the colour off the new one.
        itemView.removeCallbacks(clearHighlight)
        itemView.background = null
        bindSender(message)
        bindStatus(message)
    }

    /** Flashes the row when it is the row at [position] (a jump to a replied message landed on it). */
    fun highlight(position: Int) {
        // The row must still be bound to that position, so a recycled holder now showing another
        // item ignores the call.
        if (bindingAdapterPosition != position || message == null) return
        // A repeated highlight restarts the timer, so the flash always lasts the full duration.
        itemView.removeCallbacks(clearHighlight)
        itemView.background = ColorDrawable(ContextCompat.getColor(itemView.context, R.color.siq_message_highlight_color))
        itemView.postDelayed(clearHighlight, HIGHLIGHT_DURATION_MS)
    }

    /** The visitor's own messages: the sender is the visitor's id (with "$"), or the visitor's question. */
    protected fun isOwn(message: Message): Boolean =
        message.sender?.contains("$") == true ||
            message.messageType == Message.Type.Question || message.messageType == Message.Type.ReopenQuestion

    /** Puts [bubble] on the visitor's side or the other side, with the matching background. */
    protected fun alignBubble(bubble: View, message: Message) {
        // Gravity is set only inside a LinearLayout parent; in any other parent the bubble keeps
        // its place but still gets the side's background.
        val own = isOwn(message)
        (bubble.layoutParams as? LinearLayout.LayoutParams)?.let {
            it.gravity = if (own) Gravity.END else Gravity.START
            // Assigning layoutParams again requests a new layout with the changed gravity.
            bubble.layoutParams = it
        }
        bubble.setBackgroundResource(
            if (own) R.drawable.salesiq_messagecontainer_background_visitor
            else R.drawable.salesiq_messagecontainer_background_operator
        )
        // The status line follows the bubble's side; rows without one skip this step.
        statusLine()?.let { line ->
            (line.layoutParams as? LinearLayout.LayoutParams)?.let {
                it.gravity = if (own) Gravity.END else Gravity.START
                line.layoutParams = it
            }
        }
    }

    /** Long press opens the message's actions; a tap reports the message and its position. */
    protected fun bindBubbleTaps(bubble: View, message: Message) {
        bubble.setOnLongClickListener {
            listeners.messageActionListener?.onMessageLongClick(message)
            // The press counts as consumed only when a listener exists; without one it falls
            // through.
            listeners.messageActionListener != null
        }
        bubble.setOnClickListener {
            // The position is read at tap time and can be NO_POSITION while the row is leaving the
            // list.
            listeners.messageClickListener?.onMessageClick(message, bindingAdapterPosition)
        }
    }

    private fun statusLine(): View? = itemView.findViewById(R.id.siq_message_status_layout)

    private fun bindSender(message: Message) {
        val sender = senderView ?: return
        val name = message.displayName
        // Own bubbles and senders without a name hide the name. Otherwise it is set visible again,
        // since a recycled row may have hidden it.
        if (isOwn(message) || name.isNullOrBlank()) {
            sender.visibility = View.GONE
        } else {
            sender.text = name
            sender.visibility = View.VISIBLE
        }
    }

    private fun bindStatus(message: Message) {
        val time = timeView ?: return
        val context = itemView.context
        // Sending shows a word instead of a time. Every other status formats serverTime, in
        // milliseconds, in the device's 12 or 24 hour setting.
        time.text = when (message.status) {
            Message.Status.Sending -> context.getString(R.string.mobilisten_message_status_sending)
            else -> DateFormat.getTimeFormat(context).format(Date(message.serverTime))
        }
        // A deleted message never shows the edited mark.
        editedView?.visibility = if (message.isEdited && !message.isDeleted) View.VISIBLE else View.GONE
        val failed = message.status == Message.Status.Failure
        failedIcon?.visibility = if (failed) View.VISIBLE else View.GONE
        failedView?.visibility = if (failed) View.VISIBLE else View.GONE
        // The click is cleared on rows that did not fail, so a recycled row cannot retry a message
        // that never failed.
        failedView?.setOnClickListener(if (failed) View.OnClickListener { listeners.itemListener?.retryMessage(message) } else null)
    }

    private companion object {
        /**
         * How long the flash lasts before clearHighlight removes it.
         */
        const val HIGHLIGHT_DURATION_MS = 1500L
    }
}
