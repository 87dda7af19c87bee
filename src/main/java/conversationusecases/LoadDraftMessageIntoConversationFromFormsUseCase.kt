/*
 * Reads the stored chat first and only then takes the form draft, writes it into the chat and
 * saves the chat, so the draft moves only when there is a chat to hold it.
 */
package conversationusecases

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import results.SalesIQResult

/**
 * Text typed in a chat while its pre-chat form ran is kept apart from the conversation (the chat may
 * still be re-keyed when it starts). This puts that draft into the stored conversation's draft, once,
 * and answers it (null when there was none).
 */
class LoadDraftMessageIntoConversationFromFormsUseCase(
    private val conversationsRepository: ConversationsRepository = ConversationsRepository()
) {
    operator fun invoke(chatId: String): SalesIQResult<String?> {
        // Without a stored chat the form draft is never taken, so it stays for a later call.
        val chat = conversationsRepository.getChat(chatId) ?: return SalesIQResult.success(null)
        val draft = conversationsRepository.takeFormDraft(chatId) ?: return SalesIQResult.success(null)
        // Replaces any draft the chat already held with the form's text.
        chat.draft = draft
        conversationsRepository.saveChat(chat)
        return SalesIQResult.success(draft)
    }
}
