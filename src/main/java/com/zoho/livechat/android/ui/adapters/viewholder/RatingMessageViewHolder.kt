package com.zoho.livechat.android.ui.adapters.viewholder

import android.view.View
import android.widget.TextView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * The rating card of a feedback message: a prompt (the message's text when it has one) and three choices.
 * A choice hands the message, with the choice as its content ("happy", "neutral", "sad"), to the item
 * listener.
 */
class RatingMessageViewHolder(itemView: View, listeners: MessageRowListeners) : MessagesBaseViewHolder(itemView, listeners) {

    private val promptView: TextView = itemView.findViewById<TextView>(R.id.siq_chat_feedback_heading)!!
    private val choices = mapOf(
        R.id.siq_rating_happy to RATING_HAPPY,
        R.id.siq_rating_neutral to RATING_NEUTRAL,
        R.id.siq_rating_sad to RATING_SAD
    )

    override fun bind(message: Message, isNewest: Boolean, chat: SalesIQChat?, maxBubbleWidth: Int) {
        super.bind(message, isNewest, chat, maxBubbleWidth)
        promptView.text = message.content?.takeIf { it.isNotBlank() }
            ?: itemView.context.getString(R.string.mobilisten_message_rating_prompt)
        for ((viewId, rating) in choices) {
            itemView.findViewById<View>(viewId)!!.setOnClickListener {
                listeners.itemListener?.onRatingIconClick(message.copy(content = rating))
            }
        }
    }

    companion object {
        const val RATING_HAPPY = "happy"
        const val RATING_NEUTRAL = "neutral"
        const val RATING_SAD = "sad"
    }
}
