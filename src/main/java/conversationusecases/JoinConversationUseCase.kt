/*
 * Checks the repository's joined record before any server call, then turns the join's outcome into
 * a plain true or the join's own error, dropping whatever data the join result carried.
 */
package conversationusecases

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import results.SalesIQResult

/**
 * Joins an open chat on the server once per process: the visitor's session is recorded with the
 * chat and the server's view of it stored. A chat already joined is not joined again (data false)
 * until [ClearCachedJoinedConversationIdsUseCase] runs; a join made now answers true.
 */
class JoinConversationUseCase(
    private val conversationsRepository: ConversationsRepository = ConversationsRepository()
) {
    /**
     * @param chatId the local chid
     * @param serverId any id the server knows the chat by (its visitor chat id or conversation id)
     */
    operator fun invoke(chatId: String, serverId: String): SalesIQResult<Boolean> {
        // An already joined chat returns at once, with no server call and no change to stored
        // state.
        if (conversationsRepository.isJoined(chatId)) return SalesIQResult.success(false)
        val joined = conversationsRepository.join(chatId, serverId)
        // A failed join passes its own error on; the !! expects a failed result always to carry
        // one.
        return if (joined.isSuccess()) SalesIQResult.success(true) else SalesIQResult.failure(joined.getError()!!)
    }
}
