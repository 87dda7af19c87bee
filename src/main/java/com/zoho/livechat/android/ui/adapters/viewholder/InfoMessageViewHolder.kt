/*
 * Shows one line, picking the typing text first, then a string resource, then the parsed content,
 * then the raw content, each used only when the one before it is absent.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.view.View
import android.widget.TextView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** Info rows (chat events such as "joined" or "ended") and the typing row: one centred line. */
class InfoMessageViewHolder(itemView: View, listeners: MessageRowListeners) : MessagesBaseViewHolder(itemView, listeners) {

    private val infoView: TextView = itemView.findViewById<TextView>(R.id.siq_info_msg)!!

    override fun bind(message: Message, isNewest: Boolean, chat: SalesIQChat?, maxBubbleWidth: Int) {
        super.bind(message, isNewest, chat, maxBubbleWidth)
        // isTyping is nullable, and only true picks the typing text.
        infoView.text = if (message.isTyping == true) {
            itemView.context.getString(R.string.mobilisten_message_typing)
        } else {
            // getString resolves the resource in the current locale, which is why it is tried
            // before the stored text.
            message.contentResourceId?.let { itemView.context.getString(it) } ?: message.parsedContent ?: message.content
        }
    }
}
