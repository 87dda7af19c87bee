/*
 * Passes the ids straight to the repository and returns its result untouched, adding no filtering
 * of its own, so an empty list exempts nothing from deletion.
 */
package conversationusecases

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import results.SalesIQResult

/**
 * Deletes every stored conversation, with its messages, except those [invoke]'s ids name (by chid,
 * conversation id or visitor chat id). The result's data is true when at least one was deleted.
 */
class ClearConversationsUseCase(
    private val conversationsRepository: ConversationsRepository = ConversationsRepository()
) {
    operator fun invoke(availableIds: List<String>): SalesIQResult<Boolean> =
        conversationsRepository.clearConversationsExcept(availableIds)
}
