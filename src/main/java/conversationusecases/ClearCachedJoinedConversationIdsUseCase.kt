/*
 * Hands the repository's result back unchanged, so success or error comes straight from
 * ConversationsRepository; a repository can be passed in, otherwise each instance makes its own.
 */
package conversationusecases

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import results.SalesIQResult

/**
 * Forgets which chats were joined in this process, so the next [JoinConversationUseCase] of each
 * chat asks the server again (for example after the live connection was re-established).
 */
class ClearCachedJoinedConversationIdsUseCase(
    private val conversationsRepository: ConversationsRepository = ConversationsRepository()
) {
    operator fun invoke(): SalesIQResult<Unit> = conversationsRepository.clearJoinedChatIds()
}
