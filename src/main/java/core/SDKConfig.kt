/*
 * A static entry point for Java callers that leaves the chat-enabled check to LiveChatUtil.
 */
package core

import com.zoho.livechat.android.utils.LiveChatUtil

object SDKConfig {

    /** Whether chat is enabled in the library configuration (the same setting LiveChatUtil.isChatEnabled reads). */
    @JvmStatic
    fun isChatEnabled(): Boolean = LiveChatUtil.isChatEnabled()
}
