package tasks

import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listeners.ChatStateListener
import network.MainThread
import network.NetworkUtil
import network.RemoteMessage
import network.ServerResult
import network.StoreSync
import requests.ChatApi
import java.util.Hashtable

/**
 * Sends one visitor message of [chat] (text, department choice, visitor detail, form skip, hand-off request;
 * [setParams] "type" names the kind) under the local id [messageId]. A chat the server already knows gets it
 * as a message; a chat still without a server id (pre-chat form) gets it as a pre-chat answer, after which
 * the listener continues the chat (continueChat) so the question goes out. The stored message becomes Sent,
 * or Failure when the server refuses or there is no network; the chat screen gets "refreshchat".
 */
class MessageSendTask(
    private val chat: SalesIQChat?,
    private val avuid: String?,
    private val text: String?,
    private val messageId: String,
) {
    private var params: Map<String, String?> = emptyMap()
    private var listener: ChatStateListener? = null

    fun setParams(params: Hashtable<String, String?>) {
        this.params = HashMap(params)
    }

    fun setListener(listener: ChatStateListener?) {
        this.listener = listener
    }

    fun start(): Job = MobilistenCoroutine.applicationScope.launch { send() }

    internal fun send(): ServerResult<RemoteMessage> {
        val chid = chat?.chid
        if (chat == null || chid.isNullOrEmpty()) {
            return ServerResult.failure("invalid_conversation_id", "No chat to send to")
        }
        StoreSync.rememberVisitor(avuid)
        val type = params["type"] ?: "text"
        val serverId = chat.visitorid?.takeIf { it.isNotEmpty() }
        val result = if (NetworkUtil.isNetworkAvailable()) {
            if (serverId != null) {
                ChatApi.sendMessage(serverId, messageId, text, type, params = params.takeIf { it.isNotEmpty() })
            } else {
                ChatApi.sendPrechatAnswer(chid, messageId, text, type, params.takeIf { it.isNotEmpty() })
            }
        } else {
            ServerResult.failure(ServerResult.ERROR_NO_NETWORK, "No network")
        }
        val remote = result.data
        if (remote != null) {
            StoreSync.applyMessage(remote, chid)
            ConversationsHelper.sendRefreshChatBroadcast(chid)
            if (serverId == null) {
                listener?.let { l -> MainThread.post { l.continueChat(chid) } }
            }
        } else {
            StoreSync.markFailed(chid, messageId)
            ConversationsHelper.sendRefreshChatBroadcast(chid)
            if (result.errorName == "chat_ended" || result.errorName == "invalid_conversation_id") {
                // The server's view of the chat changed: the screen fetches the conversations again.
                listener?.let { l -> MainThread.post { l.refreshConversations() } }
            }
        }
        return result
    }
}
