package listeners

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** Things a message row asks the chat screen to send or open on the visitor's behalf. */
interface ChatActionListener {
    /** Sends [message] as the visitor's reply; an offer or a bot response may be attached to it. */
    fun onSendMessage(message: String, availedOffer: Message.Type?, offerId: Any?, responseId: String?)

    /** Sends [text]; [visibility] tells whether it is shown in the list as the visitor's message. */
    fun sendTextMessage(text: String?, visibility: Boolean)

    /** Skips the bot's current question. */
    fun sendSkipAction()

    /** Shares the library's logs (an operator asked for them). */
    fun onRequestLog()

    /** Opens the articles of the chat. */
    fun openArticles()

    /** Opens the picker for the files a bot's file-upload card asks for. */
    fun uploadFiles()
}
