/*
 * Builds a one-line, width-limited preview of a message for panels outside the message list. The
 * text is picked by message kind, collapsed onto one line, then ellipsized with a TextPaint
 * measured at the caller's text size.
 */
package com.zoho.livechat.android.modules.messages.domain.entities

import android.text.TextPaint
import android.text.TextUtils
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** Text helpers for showing a message outside its own row. */
object MessageTextUtils {

    /** A preview is cut to this many ems of its text size. */
    private const val PREVIEW_MAX_EMS = 40

    /**
     * The one-line preview of [message] (e.g. in the reply/edit panel): its text, or for a file its
     * name (with its length for audio and video), runs of white space joined into one space and cut
     * with an ellipsis at [PREVIEW_MAX_EMS] ems of [textSize] pixels.
     */
    @JvmStatic
    fun buildPreview(message: Message, textSize: Float): CharSequence {
        val raw = when (message.messageType) {
            Message.Type.Image, Message.Type.Video, Message.Type.Audio, Message.Type.File -> {
                // The name falls back from the attachment's file name, to the extras' file name,
                // to the file id; with none of them, the message content stands in.
                val name = message.attachment?.fileName ?: message.extras?.fileName ?: message.attachment?.fileId
                val length = message.extras?.durationFormatted
                // listOfNotNull drops a missing part, so an audio "memo.m4a" with length L gives
                // "memo.m4a (L)", and without a length just "memo.m4a".
                listOfNotNull(name ?: message.content, length?.let { "($it)" }).joinToString(" ")
            }
            else -> message.content?.takeIf { it.isNotBlank() }
                ?: message.contentResourceId?.let { MobilistenInitProvider.applicationContext()?.getString(it) }
                ?: ""
        }
        val line = raw.replace(Regex("\\s+"), " ").trim()
        // A non-positive size would leave no room to draw, so the line comes back uncut.
        if (textSize <= 0f) return line
        val paint = TextPaint().apply { this.textSize = textSize }
        // At 14 px the cut falls at 40 × 14 = 560 px of measured width.
        return TextUtils.ellipsize(line, paint, PREVIEW_MAX_EMS * textSize, TextUtils.TruncateAt.END)
    }
}
