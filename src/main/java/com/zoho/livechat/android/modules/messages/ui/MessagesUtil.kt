/*
 * Turns chat and form data into Message values and keeps two pieces of shared state. One is the
 * chat that a screenshot targets, kept in the library's shared preferences. The other is a
 * concurrent map of transfer percentages: the sending side writes it and the attachment rows read
 * it, possibly from different threads.
 */
package com.zoho.livechat.android.modules.messages.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.DepartmentUtils
import com.zoho.livechat.android.utils.FormUtils
import com.zoho.livechat.android.utils.MobilistenUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * Helpers of the chat screen's messages: building a local message for a chat, turning a form
 * field's meta into a message meta, the chat a screenshot goes to, and the progress of the file
 * transfers in flight (ChatViewModel reports it, the rows read it).
 */
object MessagesUtil {

    private const val KEY_SCREENSHOT_CHAT_ID = "screenshot_chat_id"

    /**
     * Keyed by whatever id the writer passes; readers try a message's id and then its uniqueID, so
     * either key works.
     */
    private val transferProgress = ConcurrentHashMap<String, Int>()

    /**
     * A local message of [chat] (null without a chat or a chid): the visitor's [content] at [time], sent
     * by [sender] as [displayName]. [rChatId] null takes the chat's rchatid, "" means none. [id], when
     * given, is the message's local id; otherwise the time is (as for every local message).
     */
    @JvmStatic
    @JvmOverloads
    fun createMessage(
        chat: SalesIQChat?,
        content: String?,
        time: Long,
        sender: String?,
        displayName: String?,
        rChatId: String? = null,
        messageType: Message.Type = Message.Type.Text,
        status: Message.Status = Message.Status.Sending,
        id: Int? = null
    ): Message? {
        // Without a chid the function returns null before building anything.
        val chatId = chat?.chid ?: return null
        val message = Message.createMessage(
            chat.convID, chat.visitorid, chatId, messageType, status, time,
            rChatId ?: chat.rchatid.orEmpty(), content, time, time, sender, displayName
        )
        // A given id replaces both id and uniqueID, so id 42 gives "42" for each.
        return if (id != null) message.copy(id = id.toString(), uniqueID = id.toString()) else message
    }

    /**
     * The meta of the message that asks a form field: a form message, with the field's input card (and
     * the check of its typed answer), and its suggestions. Department suggestions are kept only for the
     * departments the conversation [conversationId] may use; then the meta's form type is "department".
     */
    @JvmStatic
    fun createMeta(conversationId: String?, meta: FormUtils.Meta): Message.Meta {
        val suggestions = meta.suggestions().orEmpty()
        val departmentIds = suggestions.filter { it.isDepartment }.mapNotNull { it.id }
        // DepartmentUtils is consulted only when there are department suggestions.
        val allowedDepartments = if (departmentIds.isEmpty()) emptySet() else
            DepartmentUtils.getDepartments(false, departmentIds, conversationId).map { it.id }.toSet()
        // Suggestions that are not departments always stay. A department stays only if its id came
        // back from DepartmentUtils, so departments 1 and 2 with only 1 allowed keep just 1.
        val kept = suggestions.filter { !it.isDepartment || it.id in allowedDepartments }
        val card = meta.card()
        val inputCard = card?.let {
            // Each card field is read only when it is a JSON primitive, so a missing, JSON null or
            // nested value becomes null instead of throwing.
            Message.Meta.InputCard(
                type = it.get("type")?.takeIf { e -> e.isJsonPrimitive }?.asString,
                minimumLimit = it.get("minimum_limit")?.takeIf { e -> e.isJsonPrimitive }?.asInt,
                maximumLimit = it.get("maximum_limit")?.takeIf { e -> e.isJsonPrimitive }?.asInt
            )
        }
        // A typed e-mail address or phone number is checked before it is sent.
        val format = mapOf("visitor_email" to "email", "visitor_phone" to "phone")[inputCard?.type]
        return Message.Meta(
            isFormMessage = true,
            formType = if (kept.any { it.isDepartment }) FormUtils.SUGGESTION_TYPE_DEPARTMENT else inputCard?.type,
            displayCard = format?.let { Message.Meta.DisplayCard(validation = Message.Meta.Validation(format = it)) },
            inputCard = inputCard,
            suggestions = kept.mapNotNull { it.text }.takeIf { it.isNotEmpty() }
        )
    }

    /** Keeps the chat a screenshot being taken will be shared to (null forgets it). */
    @JvmStatic
    fun setScreenshotChatId(chatId: String?) {
        val editor = MobilistenUtil.SharedPreferences.getPreferences().edit()
        if (chatId == null) editor.remove(KEY_SCREENSHOT_CHAT_ID) else editor.putString(KEY_SCREENSHOT_CHAT_ID, chatId)
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()
    }

    /** The percentage (0-100) of [message]'s file sent so far, or null when no transfer of it is in flight. */
    @JvmStatic
    fun getTransferProgress(message: Message): Int? = transferProgress[message.id] ?: transferProgress[message.uniqueID]

    internal fun setTransferProgress(messageId: String, percent: Int) {
        // Out-of-range reports are clamped, so 120 is stored as 100 and -5 as 0.
        transferProgress[messageId] = percent.coerceIn(0, 100)
    }

    internal fun clearTransferProgress(messageId: String) {
        transferProgress.remove(messageId)
    }

    /**
     * Returns a snapshot copy, so callers can iterate over it while transfers keep updating the
     * map.
     */
    internal fun transfersInFlight(): Map<String, Int> = HashMap(transferProgress)
}
