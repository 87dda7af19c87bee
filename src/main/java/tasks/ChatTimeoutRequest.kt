package tasks

import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import network.RemoteChat
import network.ServerResult

/**
 * A chat's timer ran out: with [isWaitingTimeout] the visitor's wait for an attender (the server marks the
 * chat missed), else the inactivity timeout of an attended chat (ended). The answer is stored and the
 * screen refreshed.
 */
class ChatTimeoutRequest(
    private val visitorId: String?,
    private val isWaitingTimeout: Boolean,
) {
    fun execute(): Job = MobilistenCoroutine.applicationScope.launch { timeout() }

    internal fun timeout(): ServerResult<RemoteChat> =
        EndChatTask.endChat(visitorId, if (isWaitingTimeout) "waiting_timeout" else "timeout")
}
