/*
 * Binds one attachment message in three steps after the base bind: the header (kind, name, size,
 * caption), the picture for images and videos, and the transfer state. localFile is looked up once
 * per bind and passed to the later steps, so they agree on whether a copy exists. Transfer state
 * comes from two sources: the uploadProgress callback while the message is sending, and the shared
 * AttachmentDownloads for downloads. Taps end in openOrDownload, which opens a device copy or
 * starts a download.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Attachment.AttachmentType
import extensions.formatFileSize
import images.ImageLoader
import java.io.File

/**
 * Image, video, audio and file messages. The row shows the file's kind, name and size, the picture of an
 * image or video, and the caption. While the file goes up (status Sending) or comes down, a progress bar
 * and a cancel action show. A file on the device opens on a tap (an image in the image viewer); a file
 * only on the server downloads on a tap of its download action.
 */
class AttachmentMessageViewHolder(
    itemView: View,
    listeners: MessageRowListeners,
    private val downloads: AttachmentDownloads,
    private val uploadProgress: (Message) -> Int?
) : MessagesBaseViewHolder(itemView, listeners) {

    private val bubble: LinearLayout = itemView.findViewById<LinearLayout>(R.id.siq_msg_att_view)!!
    private val imageView: ImageView = itemView.findViewById<ImageView>(R.id.siq_msg_img_view)!!
    private val iconView: ImageView = itemView.findViewById<ImageView>(R.id.siq_att_icon)!!
    private val nameView: TextView = itemView.findViewById<TextView>(R.id.siq_att_name)!!
    private val sizeView: TextView = itemView.findViewById<TextView>(R.id.siq_att_size)!!
    private val actionView: ImageView = itemView.findViewById<ImageView>(R.id.siq_att_action_icon)!!
    private val progressBar: ProgressBar = itemView.findViewById<ProgressBar>(R.id.siq_att_progressbar)!!
    private val captionView: TextView = itemView.findViewById<TextView>(R.id.siq_message_text)!!

    override fun bind(message: Message, isNewest: Boolean, chat: SalesIQChat?, maxBubbleWidth: Int) {
        super.bind(message, isNewest, chat, maxBubbleWidth)
        alignBubble(bubble, message)
        bindBubbleTaps(bubble, message)
        // The kind picks both the icon and the label shown when the message has no file name.
        val kind = kindOf(message)
        val name = message.attachment?.fileName ?: message.extras?.fileName
        iconView.setImageResource(iconOf(kind))
        nameView.text = name ?: itemView.context.getString(labelOf(kind))
        val size = message.attachment?.fileSize ?: message.extras?.size
        // The size comes from the attachment, else from the extras; a missing, zero or negative
        // size shows nothing.
        sizeView.text = size?.takeIf { it > 0 }?.let { formatFileSize(it) }.orEmpty()
        // A blank caption, or one equal to the file name, is hidden, so the name does not show
        // twice.
        val caption = message.content?.takeIf { it.isNotBlank() && it != name }
        captionView.text = caption
        captionView.visibility = if (caption != null) View.VISIBLE else View.GONE
        // With 0 the caption keeps whatever width it already had.
        if (maxBubbleWidth > 0) captionView.maxWidth = maxBubbleWidth

        val local = localFile(message)
        // A local copy was recorded but is gone: the stored size no longer holds.
        if ((message.extras?.localFileSize ?: 0L) > 0L && local == null) {
            listeners.attachmentListener?.updateLocalFileSize(message)
        }
        bindPicture(message, kind, local)
        bindTransfer(message, local)
    }

    private fun bindPicture(message: Message, kind: AttachmentType, local: File?) {
        if (kind != AttachmentType.Image && kind != AttachmentType.Video) {
            imageView.visibility = View.GONE
            return
        }
        imageView.visibility = View.VISIBLE
        // Order of sources: the device copy, then the server url, then the attachment's local
        // path, which by this point failed the isFile check in localFile.
        val source: Any? = local ?: message.attachment?.url ?: message.attachment?.localPath
        ImageLoader.loadImage(imageView, source)
        imageView.setOnClickListener {
            // Images open the viewer even without a device copy; videos go through openOrDownload
            // instead.
            if (kind == AttachmentType.Image) {
                listeners.attachmentListener?.openImageViewer(imageView, message)
            } else {
                openOrDownload(message)
            }
        }
    }

    private fun bindTransfer(message: Message, local: File?) {
        val downloadProgress = downloads.progressOf(message.id)
        // The first match wins. An upload outranks a download, and a running download outranks the
        // idle states. Only a message that has not failed, has no device copy and has a server url
        // gets the download arrow.
        when {
            message.status == Message.Status.Sending -> {
                // uploadProgress may return null, which shows a bar without a value.
                showProgress(uploadProgress(message))
                showAction(R.drawable.salesiq_ic_close, R.string.mobilisten_message_attachment_cancel) {
                    listeners.attachmentListener?.onCancelMessageTransfer(message.chatId, message.id)
                }
            }
            downloadProgress != null -> {
                showProgress(downloadProgress)
                showAction(R.drawable.salesiq_ic_close, R.string.mobilisten_message_attachment_cancel) { downloads.cancel(message.id) }
            }
            // No action shows here: a failed message retries from its status line, a device copy
            // opens on a tap, and with no url there is nothing to fetch.
            message.status == Message.Status.Failure || local != null || remoteUrl(message) == null -> {
                progressBar.visibility = View.GONE
                actionView.visibility = View.GONE
            }
            else -> {
                progressBar.visibility = View.GONE
                showAction(R.drawable.salesiq_download_arrow, R.string.mobilisten_message_attachment_download) { openOrDownload(message) }
            }
        }
        // For sent messages this replaces the click that bindBubbleTaps set; other statuses keep
        // the base message click.
        if (message.status == Message.Status.Sent) {
            bubble.setOnClickListener { openOrDownload(message) }
        }
    }

    private fun openOrDownload(message: Message) {
        val local = localFile(message)
        if (local != null) {
            listeners.attachmentListener?.openFile(local)
        } else if (downloads.progressOf(message.id) == null) {
            remoteUrl(message)?.let { downloads.start(itemView.context, message, it) }
        }
    }

    /** Null progress: the share is not known yet, the bar runs without a value. */
    private fun showProgress(percent: Int?) {
        progressBar.visibility = View.VISIBLE
        progressBar.isIndeterminate = percent == null
        if (percent != null) progressBar.progress = percent
    }

    private fun showAction(icon: Int, description: Int, action: () -> Unit) {
        actionView.visibility = View.VISIBLE
        actionView.setImageResource(icon)
        actionView.contentDescription = itemView.context.getString(description)
        // The listener is replaced on every bind, so a recycled row never runs the previous
        // message's action.
        actionView.setOnClickListener { action() }
    }

    /** The file on the device: where it was saved or picked from, else a completed download. */
    private fun localFile(message: Message): File? =
        listOfNotNull(message.extras?.localFilePath, message.extras?.localPath, message.attachment?.localPath)
            .map { File(it) }
            .firstOrNull { it.isFile }
            ?: downloads.downloadedFile(itemView.context, message)

    /**
     * A blank url counts as none.
     */
    private fun remoteUrl(message: Message): String? = message.attachment?.url?.takeIf { it.isNotBlank() }

    companion object {
        /** The kind of file: from the attachment, else from the message type. */
        fun kindOf(message: Message): AttachmentType = message.attachment?.getAttachmentType()
            ?.takeIf { it != AttachmentType.File || message.messageType == Message.Type.File }
            ?: when (message.messageType) {
                // These branches are reached when the attachment has no type, or reports File on a
                // message not typed File. For example, a File attachment on an Image message shows
                // as Image.
                Message.Type.Image -> AttachmentType.Image
                Message.Type.Video -> AttachmentType.Video
                Message.Type.Audio -> AttachmentType.Audio
                else -> AttachmentType.File
            }

        /**
         * The when has no else, so a new AttachmentType fails to compile until it gets an icon
         * here and a label below.
         */
        private fun iconOf(kind: AttachmentType): Int = when (kind) {
            AttachmentType.Image -> R.drawable.salesiq_vector_image
            AttachmentType.Video -> R.drawable.salesiq_ic_video
            AttachmentType.Audio -> R.drawable.salesiq_ic_audio
            AttachmentType.VoiceNote -> R.drawable.ic_microphone
            AttachmentType.File -> R.drawable.ic_salesiq_file_filled
        }

        private fun labelOf(kind: AttachmentType): Int = when (kind) {
            AttachmentType.Image -> R.string.mobilisten_message_image
            AttachmentType.Video -> R.string.mobilisten_message_video
            AttachmentType.Audio -> R.string.mobilisten_message_audio
            AttachmentType.VoiceNote -> R.string.mobilisten_message_voice_note
            AttachmentType.File -> R.string.mobilisten_message_file
        }
    }
}
