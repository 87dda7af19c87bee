package requests

import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.provider.CursorUtility
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import network.ServerResult
import network.StoreSync

/**
 * Refreshes the visitor's conversations from the server (the visitor that owns the chat [visitorId], or this
 * device's visitor): each is stored locally; with [syncMessages] the messages of [visitorId]'s chat that are
 * newer than the newest stored one are fetched too. Each refreshed chat gets the "refreshchat" broadcast.
 */
class ConversationsRequest(
    private val visitorId: String?,
    private val syncMessages: Boolean,
) {
    fun execute(): Job = MobilistenCoroutine.applicationScope.launch { refresh() }

    internal fun refresh(): ServerResult<List<String>> {
        val result = ChatApi.getConversations(visitorId)
        val remotes = result.data ?: return result.map { null }
        val chids = remotes.mapNotNull { remote -> StoreSync.applyChat(remote).chid }
        if (syncMessages && !visitorId.isNullOrEmpty()) {
            StoreSync.findChat(visitorId)?.chid?.let { chid -> syncNewMessages(visitorId, chid) }
        }
        chids.forEach { ConversationsHelper.sendRefreshChatBroadcast(it) }
        return ServerResult(chids, result.httpCode)
    }

    private fun syncNewMessages(visitorId: String, chid: String) {
        var since = CursorUtility.getMessages(chid).filter { it.status != com.zoho.livechat.android.modules.messages.domain.entities.Message.Status.Sending }
            .maxOfOrNull { it.serverTime }
        while (true) {
            val page = ChatApi.getMessages(visitorId, fromTime = since ?: 0L).data ?: return
            page.messages.forEach { StoreSync.applyMessage(it, chid) }
            if (!page.hasMore || page.messages.isEmpty()) return
            since = page.messages.last().time
        }
    }
}
