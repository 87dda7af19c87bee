package requests

import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import network.ServerResult

/**
 * Sends what the visitor is typing (or the saved draft) of the chat [visitorId] to the server, which holds
 * it as the chat's typing text. The local chat [chid] keeps its own draft (what its input held when it was left).
 */
class SendMessageRequest(
    private val visitorId: String?,
    private val text: String?,
    private val sid: String?,
    private val chid: String?,
) {
    fun execute(): Job = MobilistenCoroutine.applicationScope.launch { send() }

    internal fun send(): ServerResult<String> {
        val id = visitorId?.takeIf { it.isNotEmpty() }
            ?: return ServerResult.failure("invalid_conversation_id", "The chat has no server id yet")
        return ChatApi.saveDraft(id, text, sid)
    }
}
