/*
 * A two-value tag carried with an upload to tell its purpose.
 */
package com.zoho.livechat.android.modules.messages.domain.entities

/** Why a file is uploaded: a chat attachment, or the answer to a bot's file-upload widget. */
enum class UploadFileType {
    Attachment,
    WidgetFileUpload,
}
