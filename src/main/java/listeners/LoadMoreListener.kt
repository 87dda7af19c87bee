package listeners

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** Loading of the message list: older messages and the loading indicator. */
interface LoadMoreListener {
    /** Loads the messages older than [message], the oldest one shown. */
    fun loadMoreMessages(message: Message)

    /** The list has content: the loading indicator goes. */
    fun hideLoadingView()
}
