package tasks

import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import network.MainThread
import network.ServerResult
import requests.ChatApi

/**
 * Asks the server to e-mail the transcript of the chat [visitorId] to [emails]. When it fails, [onError]
 * gets (chid, error code, message) on the main thread; the code is SalesIQConstants'
 * INVALID_CONVERSATION_ID for a chat the server does not know.
 */
class EmailVerificationTask(
    private val chid: String?,
    private val visitorId: String?,
    private val emails: List<String>,
    private val onError: (chid: String?, code: Int, message: String?) -> Unit,
) {
    fun start(): Job = MobilistenCoroutine.applicationScope.launch { request() }

    internal fun request(): ServerResult<List<String>> {
        val id = visitorId?.takeIf { it.isNotEmpty() }
        val result = if (id == null) {
            ServerResult.failure("invalid_conversation_id", "The chat has no server id")
        } else {
            ChatApi.requestTranscript(id, emails)
        }
        if (!result.isSuccess) {
            MainThread.post { onError(chid, result.errorCode, result.message) }
        }
        return result
    }
}
