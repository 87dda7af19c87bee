/*
 * Writes or clears the chat-details time through the repository, which commits synchronously, so a
 * read right after sees the new value.
 */
package chatdetailsusecases

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import results.SalesIQResult

/**
 * Saves the time of the last chat details (ConversationsHelper.setLatestConversationTime); null
 * forgets it. [ChatDetailsUseCase] reads it back.
 */
class SaveChatDetailsUseCase(
    private val conversationsRepository: ConversationsRepository = ConversationsRepository()
) {
    /**
     * A failed write becomes a failed result rather than an exception.
     */
    operator fun invoke(chatTime: Long?): SalesIQResult<Unit> = conversationsRepository.saveChatDetailsTime(chatTime)
}
