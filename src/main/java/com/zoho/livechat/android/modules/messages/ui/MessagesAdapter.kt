/*
 * Binds a chat's messages to RecyclerView rows and triggers paging of older messages. The adapter
 * holds its own copy of the list and the chat. updateMessages and updateChat swap them and redraw
 * everything. setListener fills one MessageRowListeners instance that every row holder receives,
 * so listeners set after rows exist still reach them. Attachment rows also share one
 * AttachmentDownloads whose callback redraws the affected row, and they read upload progress from
 * MessagesUtil.
 */
package com.zoho.livechat.android.modules.messages.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.adapters.viewholder.AttachmentDownloads
import com.zoho.livechat.android.ui.adapters.viewholder.AttachmentMessageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.InfoMessageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageRowListeners
import com.zoho.livechat.android.ui.adapters.viewholder.MessagesBaseViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.RatingMessageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.TextMessageViewHolder
import com.zoho.livechat.android.utils.ChatPrefs
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.MessageClickListener
import listeners.MessageSelectionListener
import listeners.ScrollListener

/**
 * The chat's message list. Messages come in the order they are shown: with [reverseLayout] (the list
 * grows from the bottom) position 0 is the newest message and the last position the oldest; without it,
 * the other way round. Each kind of message gets its row: texts, questions, forms and bot messages the
 * plain row, images, videos, audio and files the attachment row, info and typing the info row, feedback
 * the rating card.
 *
 * When the oldest message is shown and the chat's top sync has not completed, older messages are asked
 * for (once per oldest message). [onMessageActionsAllowed] hears, with each chat or list update, whether
 * message actions (reply by swipe) are switched on.
 */
class MessagesAdapter(
    messages: List<Message>,
    private var chat: SalesIQChat?,
    private val reverseLayout: Boolean,
    itemListener: ChatItemListener,
    private val onMessageActionsAllowed: (Boolean) -> Unit
) : RecyclerView.Adapter<MessagesBaseViewHolder>() {

    /**
     * Copied, so later changes to the caller's list are not seen until updateMessages.
     */
    private var messages: List<Message> = messages.toList()
    private val rowListeners = MessageRowListeners().apply { this.itemListener = itemListener }
    private val downloads = AttachmentDownloads { messageId -> onDownloadChanged(messageId) }
    /**
     * uniqueID of the oldest message for which older ones were last requested; it stops repeated
     * requests while that row is rebound.
     */
    private var loadMoreRequestedFor: String? = null

    /** Sets the listeners the rows hand their taps to (the chat screen implements them all). */
    fun <L> setListener(listener: L)
        where L : AttachmentListener, L : ChatActionListener, L : LoadMoreListener, L : MessageActionListener,
              L : MessageClickListener, L : MessageSelectionListener, L : ScrollListener {
        rowListeners.attachmentListener = listener
        rowListeners.chatActionListener = listener
        rowListeners.loadMoreListener = listener
        rowListeners.messageActionListener = listener
        rowListeners.messageClickListener = listener
        rowListeners.selectionListener = listener
        rowListeners.scrollListener = listener
        (listener as? ChatItemListener)?.let { rowListeners.itemListener = it }
    }

    fun updateMessages(messages: List<Message>) {
        this.messages = messages.toList()
        // Whole-list redraw: nothing is diffed, and the newest and oldest positions shift with
        // each new list.
        notifyDataSetChanged()
        // The loading view is hidden only once there is something to show; an empty list leaves it
        // as it is.
        if (this.messages.isNotEmpty()) rowListeners.loadMoreListener?.hideLoadingView()
        // The preference is read afresh on each update, so a change to it reaches the screen at
        // the next list or chat update.
        onMessageActionsAllowed(ChatPrefs.isEnableEditAndReplyMessage())
    }

    fun updateChat(chat: SalesIQChat?) {
        this.chat = chat
        notifyDataSetChanged()
        onMessageActionsAllowed(ChatPrefs.isEnableEditAndReplyMessage())
    }

    override fun getItemCount(): Int = messages.size

    override fun getItemViewType(position: Int): Int {
        val message = messages[position]
        // Typing is checked before the type, so a typing indicator always gets the info row,
        // whatever its messageType.
        if (message.isTyping == true) return VIEW_TYPE_INFO
        return when (message.messageType) {
            Message.Type.Image, Message.Type.Video, Message.Type.Audio, Message.Type.File -> VIEW_TYPE_ATTACHMENT
            Message.Type.Info -> VIEW_TYPE_INFO
            Message.Type.Feedback -> VIEW_TYPE_RATING
            else -> VIEW_TYPE_TEXT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessagesBaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_ATTACHMENT -> AttachmentMessageViewHolder(
                inflater.inflate(R.layout.siq_item_message_attachment, parent, false), rowListeners, downloads
            ) { message -> MessagesUtil.getTransferProgress(message) }
            VIEW_TYPE_INFO -> InfoMessageViewHolder(inflater.inflate(R.layout.siq_item_message_info, parent, false), rowListeners)
            VIEW_TYPE_RATING -> RatingMessageViewHolder(inflater.inflate(R.layout.siq_item_message_rating, parent, false), rowListeners)
            else -> TextMessageViewHolder(inflater.inflate(R.layout.siq_item_message_text, parent, false), rowListeners)
        }
    }

    override fun onBindViewHolder(holder: MessagesBaseViewHolder, position: Int) {
        val message = messages[position]
        // The newest-row flag follows reverseLayout: with 5 messages it is position 0 when
        // reversed and position 4 otherwise.
        holder.bind(message, position == newestPosition(), chat, maxBubbleWidth())
        // Binding the oldest row is what asks for older pages, so paging starts as the user
        // scrolls up to it.
        if (position == oldestPosition()) requestOlderMessages(message)
    }

    private fun newestPosition(): Int = if (reverseLayout) 0 else messages.size - 1

    private fun oldestPosition(): Int = if (reverseLayout) messages.size - 1 else 0

    private fun requestOlderMessages(oldest: Message) {
        // No request once the chat's top sync is done, and none for a typing row.
        if (chat?.isTopSyncCompleted == true || oldest.isTyping == true) return
        // The same oldest message as last time means it was already asked for; a new oldest
        // message, after a page arrives, asks again.
        if (loadMoreRequestedFor == oldest.uniqueID) return
        loadMoreRequestedFor = oldest.uniqueID
        rowListeners.loadMoreListener?.loadMoreMessages(oldest)
    }

    private fun onDownloadChanged(messageId: String) {
        // Matches on id; a message no longer in the list is ignored.
        val position = messages.indexOfFirst { it.id == messageId }
        if (position >= 0) notifyItemChanged(position)
    }

    /** Bubbles take at most three quarters of the list's width. */
    private fun maxBubbleWidth(): Int = recyclerViewWidth * 3 / 4

    companion object {
        /**
         * getItemViewType and onCreateViewHolder must agree on these values.
         */
        private const val VIEW_TYPE_TEXT = 0
        private const val VIEW_TYPE_ATTACHMENT = 1
        private const val VIEW_TYPE_INFO = 2
        private const val VIEW_TYPE_RATING = 3

        /** The measured width of the chat's list, shared by every adapter (0 until measured). */
        private var recyclerViewWidth: Int = 0

        /**
         * Integer maths: a 1080 px list gives bubbles at most 1080 * 3 / 4 = 810 px. Until this is
         * called the limit is 0, and only rows bound after the call use the new width.
         */
        @JvmStatic
        fun setRecyclerViewWidth(width: Int) {
            recyclerViewWidth = width
        }
    }
}
