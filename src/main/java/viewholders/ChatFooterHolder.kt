/*
 * Wraps the shared Countdown: ticks pass straight to the listener's onTimerTick, and the finish
 * calls onWaitingTimeUp, which needs no listener.
 */
package viewholders

import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.launch
import listeners.ChatStateListener
import tasks.ChatTimeoutRequest

/**
 * The countdown of a visitor waiting for an attender in chat [chatId]. Its ticks reach the
 * listener's onTimerTick with the milliseconds left. When it runs out and the chat still has no
 * attender (status other than open), the wait times out: the server is told (ChatTimeoutRequest),
 * which marks the chat missed and refreshes the screen.
 */
class ChatFooterHolder(
    private val chatId: String?,
    millisInFuture: Long,
    countDownInterval: Long,
) {
    private var listener: ChatStateListener? = null

    private val countdown = Countdown(millisInFuture, countDownInterval, { millisLeft ->
        listener?.onTimerTick(millisLeft)
    }, {
        onWaitingTimeUp()
    })

    fun setListener(listener: ChatStateListener?) {
        this.listener = listener
    }

    fun start() {
        countdown.start()
    }

    fun cancel() {
        countdown.cancel()
    }

    private fun onWaitingTimeUp() {
        // Without a chat id there is nothing to time out, so the finish is ignored.
        val chid = chatId ?: return
        // The chat is looked up again when time is up, so an attender who joined during the wait
        // stops the timeout.
        MobilistenCoroutine.applicationScope.launch {
            val chat = LiveChatUtil.getChat(chid)
            // A chat missing from the store is left alone.
            if (chat != null && chat.status != SalesIQChat.STATUS_OPEN) {
                ChatTimeoutRequest(chat.visitorid, true).execute()
            }
        }
    }
}
