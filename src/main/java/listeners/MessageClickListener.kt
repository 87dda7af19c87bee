/*
 * Passes a tapped message and its list position to the chat screen.
 */
package listeners

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** A tap on a message row. */
interface MessageClickListener {
    fun onMessageClick(message: Message, position: Int)
}
