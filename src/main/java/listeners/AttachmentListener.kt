package listeners

import android.widget.ImageView
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.io.File

/** Taps on attachments and images in the message list. */
interface AttachmentListener {
    /** Opens a downloaded or sent file with an app that can show it. */
    fun openFile(file: File)

    /** Shows the image of [message] (shown in [imageView]) full screen. */
    fun openImageViewer(imageView: ImageView, message: Message)

    /** The file of [message] now has a local copy whose size should be kept. */
    fun updateLocalFileSize(message: Message)

    /** Stops the upload or download of a message's file. */
    fun onCancelMessageTransfer(chatId: String, messageId: String)

    /** Shows the image of a bot's card. */
    fun openBotCardImage(message: Message)

    /** Shows the image at [position] of a bot card's images. */
    fun showBotCardImage(message: Message, position: Int)
}
