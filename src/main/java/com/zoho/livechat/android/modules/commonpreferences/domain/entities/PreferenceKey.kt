package com.zoho.livechat.android.modules.commonpreferences.domain.entities

/** Keys of the library's preferences file that are named through code (plain strings underneath). */
enum class PreferenceKey(val key: String) {
    /** The visitor's name, as the visitor gave it (form, input card) or the host app set it. */
    VisitorName("visitor_name"),

    /** A pre-chat form was answered but its chat is not started yet. */
    FormPending("form_pending"),

    /** Where the camera app writes the photo being taken (a content uri, as text). */
    PendingFileUri("pending_file_uri"),

    /** Configuration: visitors may edit their sent messages and reply to messages. */
    EditAndReplyEnabled("edit_reply_enabled"),
}
