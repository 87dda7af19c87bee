package listeners

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** Actions on one row of the message list. */
interface ChatItemListener {
    /** Sends a message that failed again. */
    fun retryMessage(message: Message)

    /** The rating icon of a message was tapped. */
    fun onRatingIconClick(message: Message)
}
