package results

/** Why a chat could not be started (the debug reason handed to StartChatCallback). */
enum class ConversationDebugInfoType(val code: Int, val message: String) {
    NO_INTERNET_CONNECTION(601, "No internet connection"),
    SDK_UNAVAILABLE(602, "The SDK is not configured or is disabled"),
    RESTRICTED(603, "Chat is restricted for this app"),
    EMBED_NOT_ALLOWED(604, "The chat widget may not be used here"),
    OUTSIDE_BUSINESS_HOURS(605, "Chat is hidden outside business hours"),
    APP_DISABLED(606, "The app is disabled"),
    HIDDEN_WHEN_OFFLINE(607, "Chat is hidden while operators are offline"),
    OFFLINE_CHAT_DISABLED(608, "Chat is not available while operators are offline"),
    CHAT_DISABLED(609, "Chat is disabled"),
    ACTIVITY_NOT_AVAILABLE(610, "No activity to open the chat from"),
    CHAT_ALREADY_EXISTS(611, "A chat with this id already exists"),
    OPEN_CHAT_EXISTS(612, "An open chat already exists"),
    FORM_CONTEXT_STARTED(613, "A pre-chat form is already in progress"),
    CONVERSATION_FORM_ENABLED(614, "The conversation form must be filled in first"),
    REOPEN_DISABLED(615, "Reopening chats is disabled"),
    BOT_NOT_AVAILABLE(616, "No bot is available for this trigger"),
    TRIGGER_TIMEOUT(617, "The trigger did not answer in time");
}
