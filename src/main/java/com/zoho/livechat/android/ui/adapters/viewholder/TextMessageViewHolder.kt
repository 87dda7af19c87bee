package com.zoho.livechat.android.ui.adapters.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageTextUtils
import com.zoho.livechat.android.utils.DepartmentUtils
import images.ImageLoader

/**
 * The plain row: texts, questions, form and bot messages, articles. It shows the quoted message of a
 * reply (a tap on it scrolls to that message), a bot card's image (tap: the card image) and its images
 * (tap: that image), and on the newest message the bot's suggestions or a department form's departments
 * (tap: the choice), an input card's Skip and a file-upload card's picker; an operator's log request
 * offers to share the logs.
 */
class TextMessageViewHolder(itemView: View, listeners: MessageRowListeners) : MessagesBaseViewHolder(itemView, listeners) {

    private val bubble: LinearLayout = itemView.findViewById<LinearLayout>(R.id.siq_msg_text_layout)!!
    private val quoteLayout: View = itemView.findViewById<View>(R.id.replied_message_background)!!
    private val quoteSender: TextView = itemView.findViewById<TextView>(R.id.text_view_replied_message_sender_name)!!
    private val quoteText: TextView = itemView.findViewById<TextView>(R.id.text_view_replied_message)!!
    private val quoteIcon: ImageView = itemView.findViewById<ImageView>(R.id.replied_message_image_preview)!!
    private val textView: TextView = itemView.findViewById<TextView>(R.id.siq_message_text)!!
    private val cardImage: ImageView = itemView.findViewById<ImageView>(R.id.siq_chat_card_image)!!
    private val cardImages: LinearLayout = itemView.findViewById<LinearLayout>(R.id.siq_chat_card_images_list)!!
    private val suggestionsLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.siq_suggestions_list)!!
    private val skipView: TextView = itemView.findViewById<TextView>(R.id.siq_skip_text)!!
    private val uploadView: TextView = itemView.findViewById<TextView>(R.id.siq_upload_files_text)!!
    private val shareLogsView: TextView = itemView.findViewById<TextView>(R.id.siq_share_logs_text)!!

    override fun bind(message: Message, isNewest: Boolean, chat: SalesIQChat?, maxBubbleWidth: Int) {
        super.bind(message, isNewest, chat, maxBubbleWidth)
        alignBubble(bubble, message)
        if (maxBubbleWidth > 0) textView.maxWidth = maxBubbleWidth
        textView.text = if (message.isDeleted) {
            itemView.context.getString(R.string.mobilisten_message_deleted)
        } else {
            message.contentResourceId?.let { itemView.context.getString(it) } ?: message.parsedContent ?: message.content
        }
        bindQuote(message)
        bindCard(message)
        bindChoices(message, isNewest, chat)
        skipView.visibility = if (isNewest && message.isInputCard && !isOwn(message)) View.VISIBLE else View.GONE
        skipView.setOnClickListener { listeners.chatActionListener?.sendSkipAction() }
        uploadView.visibility = if (isNewest && message.messageType == Message.Type.WidgetFileUpload && !isOwn(message)) View.VISIBLE else View.GONE
        uploadView.setOnClickListener { listeners.chatActionListener?.uploadFiles() }
        shareLogsView.visibility = if (message.messageType == Message.Type.RequestLog && !isOwn(message)) View.VISIBLE else View.GONE
        shareLogsView.setOnClickListener { listeners.chatActionListener?.onRequestLog() }
        bindBubbleTaps(bubble, message)
        if (message.messageType == Message.Type.Article) {
            bubble.setOnClickListener { listeners.chatActionListener?.openArticles() }
        }
    }

    private fun bindQuote(message: Message) {
        val replied = message.replyTo
        if (replied == null) {
            quoteLayout.visibility = View.GONE
            return
        }
        quoteLayout.visibility = View.VISIBLE
        quoteSender.text = if (replied.sender?.contains("$") == true) {
            itemView.context.getString(R.string.livechat_messages_you)
        } else {
            replied.displayName.orEmpty()
        }
        quoteText.text = MessageTextUtils.buildPreview(replied, quoteText.textSize)
        val icon = quoteIconOf(replied)
        if (icon != null) {
            quoteIcon.setImageResource(icon)
            quoteIcon.visibility = View.VISIBLE
        } else {
            quoteIcon.visibility = View.GONE
        }
        quoteLayout.setOnClickListener { listeners.scrollListener?.onReply(message) }
    }

    private fun bindCard(message: Message) {
        val card = message.meta?.displayCard
        val image = card?.image
        if (image.isNullOrEmpty()) {
            cardImage.visibility = View.GONE
        } else {
            cardImage.visibility = View.VISIBLE
            ImageLoader.loadImage(cardImage, image)
            cardImage.setOnClickListener { listeners.attachmentListener?.openBotCardImage(message) }
        }
        cardImages.removeAllViews()
        val elements = card?.elements.orEmpty()
        if (elements.isEmpty()) {
            cardImages.visibility = View.GONE
            return
        }
        cardImages.visibility = View.VISIBLE
        val size = (CARD_IMAGE_SIZE_DP * itemView.resources.displayMetrics.density).toInt()
        elements.forEachIndexed { index, element ->
            val view = ImageView(itemView.context)
            view.layoutParams = LinearLayout.LayoutParams(size, size).apply { rightMargin = size / 8 }
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            view.contentDescription = element.title
            element.image?.let { ImageLoader.loadImage(view, it) }
            view.setOnClickListener { listeners.attachmentListener?.showBotCardImage(message, index) }
            cardImages.addView(view)
        }
    }

    /**
     * Suggestions and department choices are live only on the newest message from the other side. A
     * suggestion that was sent hides the choices.
     */
    private fun bindChoices(message: Message, isNewest: Boolean, chat: SalesIQChat?) {
        suggestionsLayout.removeAllViews()
        if (!isNewest || isOwn(message)) {
            suggestionsLayout.visibility = View.GONE
            return
        }
        if (message.isDepartmentForm) {
            DepartmentUtils.getDepartments(false, null, null).forEach { department ->
                addChoice(department.name) { onDepartmentChosen(department, message, chat) }
            }
        } else {
            message.meta?.suggestions.orEmpty().filter { it.isNotBlank() }.forEach { suggestion ->
                addChoice(suggestion) {
                    val sent = listeners.selectionListener?.onSuggestionSelected(
                        suggestionsLayout, suggestion, message.messageType, message.content, message.id
                    ) == true
                    if (sent) suggestionsLayout.visibility = View.GONE
                }
            }
        }
        suggestionsLayout.visibility = if (suggestionsLayout.childCount > 0) View.VISIBLE else View.GONE
    }

    private fun addChoice(text: String, onChosen: () -> Unit) {
        val choice = LayoutInflater.from(itemView.context)
            .inflate(R.layout.siq_item_suggestion, suggestionsLayout, false) as TextView
        choice.text = text
        choice.setOnClickListener { onChosen() }
        suggestionsLayout.addView(choice)
    }

    /** An open chat (status 2) moves to the department; a chat not yet started starts with it. */
    private fun onDepartmentChosen(department: Department, message: Message, chat: SalesIQChat?) {
        val selection = listeners.selectionListener ?: return
        if (chat?.status == SalesIQChat.STATUS_OPEN) {
            selection.onDepartmentChangeSelected(department)
        } else {
            selection.onDepartmentSelectedForChat(department, chat?.chid ?: message.chatId)
        }
        suggestionsLayout.visibility = View.GONE
    }

    private companion object {
        const val CARD_IMAGE_SIZE_DP = 64

        fun quoteIconOf(message: Message): Int? = when (message.messageType) {
            Message.Type.Image -> R.drawable.salesiq_vector_image
            Message.Type.Video -> R.drawable.salesiq_ic_video
            Message.Type.File -> R.drawable.ic_salesiq_file_filled
            Message.Type.Article -> R.drawable.ic_salesiq_article_filled
            Message.Type.Audio ->
                if (message.attachment?.getAttachmentType() == Message.Attachment.AttachmentType.VoiceNote) R.drawable.ic_microphone
                else R.drawable.salesiq_ic_audio
            else -> null
        }
    }
}
