package com.zoho.livechat.android.utils

/** Whether a chat can be used at all under the current configuration. */
object ChatStateUtils {

    /**
     * True when the configuration lets the visitor chat now (online, or offline with offline chats):
     * the embed is allowed, the SDK and app are enabled, chat is enabled, and it is not hidden outside
     * business hours or while offline.
     */
    @JvmStatic
    fun isChatAvailable(): Boolean =
        LiveChatUtil.isEmbedAllowed() &&
            !MobilistenUtil.isSdkDisabled() &&
            LiveChatUtil.isAppEnabled() &&
            LiveChatUtil.isChatEnabled() &&
            !(LiveChatUtil.isHideOutsideBusinessHours() && !LiveChatUtil.getEmbedStatus()) &&
            !LiveChatUtil.isHideWhenOffline() &&
            LiveChatUtil.enableChatInOfflineMode()
}
