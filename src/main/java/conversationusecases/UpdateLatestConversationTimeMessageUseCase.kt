/*
 * Forwards to the repository and returns its result as is; by the rule above, with 5000 kept and
 * 4000 given, the answer's data stays 5000.
 */
package conversationusecases

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import results.SalesIQResult

/**
 * Records [time] as the latest conversation time of one chat. The recorded time only moves
 * forward: an older time than the one kept leaves it as it is. The result's data is the time kept.
 */
class UpdateLatestConversationTimeMessageUseCase(
    private val conversationsRepository: ConversationsRepository = ConversationsRepository()
) {
    operator fun invoke(chatId: String, time: Long): SalesIQResult<Long> =
        conversationsRepository.updateLatestConversationTime(chatId, time)
}
