/*
 * Lets the chat screen open a message's action menu on a long press.
 */
package listeners

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** Opens the actions (reply, edit, delete, copy) of a message. */
interface MessageActionListener {
    fun onMessageLongClick(message: Message)
}
