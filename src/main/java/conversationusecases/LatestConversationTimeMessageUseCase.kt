/*
 * Passes straight through to the repository, so the recorded time, or null, and any error come
 * back exactly as the repository gives them.
 */
package conversationusecases

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import results.SalesIQResult

/**
 * The latest conversation time recorded for one chat ([UpdateLatestConversationTimeMessageUseCase]),
 * or null when none was recorded for it.
 */
class LatestConversationTimeMessageUseCase(
    private val conversationsRepository: ConversationsRepository = ConversationsRepository()
) {
    operator fun invoke(chatId: String): SalesIQResult<Long?> = conversationsRepository.getLatestConversationTime(chatId)
}
