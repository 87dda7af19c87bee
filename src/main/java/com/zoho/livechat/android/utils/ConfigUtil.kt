/*
 * Answers two per-chat questions from stored preferences and the live session: whether a chat may
 * send attachments, and which visitor detail the input now asks for. getChatSettings reads the
 * current form question from ChatSessionState before the stored "chat_settings" JSON. It wraps the
 * field type it finds in the ChatSettings, SettingsData and VisitorField chain, which callers
 * unwrap through the getters.
 */
package com.zoho.livechat.android.utils

import com.zoho.livechat.android.models.SalesIQChat
import org.json.JSONObject

/** Per-chat settings derived from the configuration. */
object ConfigUtil {

    private fun prefs() = MobilistenUtil.SharedPreferences.getPreferences()

    /**
     * Whether attachments may be sent in [chat]: file sharing is enabled, the chat exists, and when a bot
     * attends it, bot file sharing is enabled too.
     */
    @JvmStatic
    fun isFileSharingEnabled(chat: SalesIQChat?): Boolean {
        if (chat == null || !LiveChatUtil.isFileSharingEnabled()) return false
        // A chat no bot attends needs only the global switch; a bot-attended one also needs
        // "bot_file_sharing_enabled", which counts as off when absent.
        return !chat.isBotAttender || prefs().getBoolean("bot_file_sharing_enabled", false)
    }

    /**
     * The chat settings: which visitor detail the current input card collects. The current form
     * question's card ("type" / "field_type") wins; otherwise the configuration's "chat_settings"
     * ({"visitor_field": {"field_type": ...}}). Null when neither names one.
     */
    @JvmStatic
    fun getChatSettings(): ChatSettings? {
        val card = ChatSessionState.getCurrentForm()?.meta()?.card()
        // "field_type" is tried before "type", and a key holding an object or array is passed
        // over, so {"type": "visitor_email"} yields visitor_email.
        val cardType = card?.let { c ->
            listOf("field_type", "type").firstNotNullOfOrNull { key ->
                c.get(key)?.takeIf { it.isJsonPrimitive }?.asString
            }
        }
        // An empty card type counts as none and falls through to the stored settings.
        if (!cardType.isNullOrEmpty()) return ChatSettings(SettingsData(VisitorField(cardType)))
        val json = prefs().getString("chat_settings", null) ?: return null
        // Malformed stored JSON is logged and treated as no settings, not thrown.
        return try {
            val fieldType = JSONObject(json).optJSONObject("visitor_field")?.optString("field_type", "")
            if (fieldType.isNullOrEmpty()) null else ChatSettings(SettingsData(VisitorField(fieldType)))
        } catch (e: Exception) {
            LiveChatUtil.log(e)
            null
        }
    }

    class ChatSettings(private val settingsData: SettingsData?) {
        fun getData(): SettingsData? = settingsData
    }

    class SettingsData(private val field: VisitorField?) {
        fun getVisitorField(): VisitorField? = field
    }

    /** [fieldType] is "visitor_name", "visitor_email" or "visitor_phone". */
    class VisitorField(private val fieldType: String?) {
        fun getFieldType(): String? = fieldType
    }
}
