package listeners

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** Scrolls the message list on a row's behalf. */
interface ScrollListener {
    /** The quoted part of the reply [message] was tapped: the list scrolls to the message it replies to. */
    fun onReply(message: Message)
}
