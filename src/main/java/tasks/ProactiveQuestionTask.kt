package tasks

import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import network.ServerResult
import network.StartedConversation
import network.StoreSync
import requests.ChatApi

/**
 * The visitor's answer ([question]) to a proactive chat [chid]: the server creates the conversation (flagged
 * proactive, with the [timespan] the proactive question was shown for) and gives it its ids; the chat and the
 * question are stored and the screen refreshed. Runs at once ([start]) or once connected (WmsUtil.enqueue).
 */
class ProactiveQuestionTask(
    private val question: String?,
    private val timespan: String?,
    private val chid: String?,
    private val convId: String?,
) : Runnable {

    fun start(): Job = MobilistenCoroutine.applicationScope.launch { run() }

    override fun run() {
        send()
    }

    internal fun send(): ServerResult<StartedConversation> {
        val local = CursorUtility.getChat(chid)
        val questionMessage = CursorUtility.getMessages(chid).lastOrNull { it.messageType == Message.Type.Question }
        val result = ChatApi.startConversation(
            chatId = chid,
            conversationId = convId ?: local?.convID,
            question = question ?: local?.question,
            departmentId = local?.deptid,
            departmentName = local?.departmentName,
            clientMessageId = questionMessage?.id,
            proactive = true,
            proactiveTimespan = timespan,
        )
        val started = result.data
        if (started != null) {
            val chat = StoreSync.applyChat(started.chat, chid)
            val newChid = chat.chid ?: return result
            started.message?.let { StoreSync.applyMessage(it, newChid) }
            ConversationsHelper.sendRefreshChatBroadcast(newChid, chid)
        } else {
            StoreSync.markFailed(chid, questionMessage?.id)
            ConversationsHelper.sendRefreshChatBroadcast(chid)
        }
        return result
    }
}
