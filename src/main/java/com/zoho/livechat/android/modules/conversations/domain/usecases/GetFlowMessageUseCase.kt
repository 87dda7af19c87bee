/*
 * Picks the text shown for a flow step of one chat. A non-blank string saved in the shared
 * preferences under the type's config key wins, and every "%s" in it is replaced by the chat's
 * department name. Otherwise a bundled string resource is used, formatted with the department when
 * the chat has one. The only failure is a missing application context.
 */
package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.R
import com.zoho.livechat.android.constants.SalesIQConstants
import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.MobilistenUtil
import results.SalesIQResult

/**
 * The text the chat screen shows for a step of a chat's flow ([Type]), for one chat. The server's
 * configuration may give the text (its key per type, "%s" standing for the chat's department name);
 * otherwise the bundled text is used, naming the department when the chat has one.
 */
class GetFlowMessageUseCase(
    private val conversationsRepository: ConversationsRepository = ConversationsRepository()
) {

    enum class Type(val configKey: String) {
        /** The chat waits for an operator to pick it up. */
        WaitingMessage("waiting_message")
    }

    operator fun invoke(chatId: String?, type: Type): SalesIQResult<String?> {
        val context = MobilistenInitProvider.applicationContext()
            ?: return SalesIQResult.failure(SalesIQConstants.Error.Codes.GENERAL_ERROR.code, "No application")
        // A null chat id, an unknown chat or a blank department name all count as no department,
        // so the plain resource is chosen.
        val departmentName = chatId?.let { conversationsRepository.getChat(it) }?.departmentName?.takeIf { it.isNotBlank() }
        val configured = MobilistenUtil.SharedPreferences.getPreferences().getString(type.configKey, null)?.takeIf { it.isNotBlank() }
        val text = when {
            // Example: the saved text "Connecting you to %s" for a chat with no department becomes
            // "Connecting you to", because the name falls back to empty and the result is trimmed.
            configured != null -> if (configured.contains("%s")) configured.replace("%s", departmentName.orEmpty()).trim() else configured
            type == Type.WaitingMessage && departmentName != null ->
                context.getString(R.string.mobilisten_chat_waiting_message_department, departmentName)
            else -> context.getString(R.string.mobilisten_chat_waiting_message)
        }
        return SalesIQResult.success(text)
    }
}
