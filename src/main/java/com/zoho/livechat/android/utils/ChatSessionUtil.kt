package com.zoho.livechat.android.utils

/** The chat-screen session kept in the preferences. */
object ChatSessionUtil {

    /**
     * Ends the chat screen's session (the screen pauses or the visitor session ends): no chat is the
     * current one any more, and a pending "skip the form" request is dropped.
     */
    @JvmStatic
    fun clear() {
        MobilistenUtil.SharedPreferences.getPreferences().edit()
            .remove("current_chat_id")
            .remove("current_chat_pkid")
            .remove("form_skip")
            .apply()
    }
}
