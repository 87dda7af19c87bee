/*
 * Reads each stored chat's newest message through the repository and wraps the outcome in a
 * result.
 */
package messageusecases

import com.zoho.livechat.android.modules.conversations.data.toResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import results.SalesIQResult

/** The newest stored message of every stored chat (one per chat; chats without messages have none). */
class GetLastMessageUseCase(
    private val messagesRepository: MessagesRepository = MessagesRepository()
) {
    /**
     * runCatching turns any exception the repository throws into a failed result instead of
     * letting it escape.
     */
    operator fun invoke(): SalesIQResult<List<Message>> = runCatching { messagesRepository.getLastMessages() }.toResult()
}
