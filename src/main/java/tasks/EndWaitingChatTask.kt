package tasks

import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import network.RemoteChat
import network.ServerResult

/**
 * The visitor leaves a chat that is still waiting: the server marks it missed when nobody attended it yet,
 * else ended; the answer is stored and the screen refreshed.
 */
class EndWaitingChatTask {
    fun execute(visitorId: String?): Job = MobilistenCoroutine.applicationScope.launch { end(visitorId) }

    internal fun end(visitorId: String?): ServerResult<RemoteChat> = EndChatTask.endChat(visitorId, "waiting")
}
