package tasks

import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.provider.CursorUtility
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import network.RemoteChat
import network.ServerResult
import network.StoreSync
import requests.ChatApi

/**
 * The visitor ends the chat [visitorId] (the server's chat id). The ended chat (status 4) is stored and the
 * screen refreshed; with [clearConversation] the local conversation and its messages are removed instead.
 */
class EndChatTask(
    private val visitorId: String?,
    private val clearConversation: Boolean,
) {
    fun execute(): Job = MobilistenCoroutine.applicationScope.launch { end() }

    internal fun end(): ServerResult<RemoteChat> = endChat(visitorId, "visitor", clearConversation)

    internal companion object {
        /** Ends [visitorId] on the server with [reason] and applies the answer locally. */
        fun endChat(visitorId: String?, reason: String, clear: Boolean = false): ServerResult<RemoteChat> {
            val id = visitorId?.takeIf { it.isNotEmpty() }
                ?: return ServerResult.failure("invalid_conversation_id", "The chat has no server id")
            val result = ChatApi.end(id, reason)
            val remote = result.data ?: return result
            val chat = StoreSync.applyChat(remote)
            if (clear) {
                CursorUtility.deleteConversation(null, null, chat.chid, true, false)
            }
            ConversationsHelper.sendRefreshChatBroadcast(chat.chid)
            return result
        }
    }
}
