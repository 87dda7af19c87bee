/*
 * Reads the stored chat-details time through the conversations repository. A failed read comes
 * back as a failed result instead of an exception.
 */
package chatdetailsusecases

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import results.SalesIQResult

/**
 * The time of the last chat details the app received (ConversationsHelper.getLastChatDetailsTime),
 * or null when none was saved. Saved by [SaveChatDetailsUseCase].
 */
class ChatDetailsUseCase(
    private val conversationsRepository: ConversationsRepository = ConversationsRepository()
) {
    /**
     * A saved 0 comes back as 0, not as null.
     */
    operator fun invoke(): SalesIQResult<Long?> = conversationsRepository.getChatDetailsTime()
}
