/*
 * Gson shapes of the chat server's answers, and their mapping onto local chats and messages.
 * RemoteChat.applyTo merges a server chat into a stored one and keeps local fields where the
 * server's value is absent or older. RemoteMessage.toMessage builds or merges the local message
 * and picks its type from the server type, the attachment's MIME type or a bot input card.
 * StoreSync calls both and stores the results.
 */
package network

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.Locale

/** A conversation as the chat server answers it (the "Chat" shape that stubs/ChatServer.java answers). */
data class RemoteChat(
    @SerializedName("chat_id") val chatId: String? = null,
    @SerializedName("conversation_id") val conversationId: String? = null,
    @SerializedName("visitor_chat_id") val visitorChatId: String? = null,
    @SerializedName("avuid") val avuid: String? = null,
    @SerializedName("status") val status: Int = SalesIQChat.STATUS_WAITING,
    @SerializedName("question") val question: String? = null,
    @SerializedName("department_id") val departmentId: String? = null,
    @SerializedName("department_name") val departmentName: String? = null,
    @SerializedName("attender_id") val attenderId: String? = null,
    @SerializedName("attender_name") val attenderName: String? = null,
    @SerializedName("attender_email") val attenderEmail: String? = null,
    @SerializedName("is_bot_attender") val isBotAttender: Boolean = false,
    @SerializedName("queue_position") val queuePosition: Int = 0,
    @SerializedName("queue_start_time") val queueStartTime: Long = 0,
    @SerializedName("queue_end_time") val queueEndTime: Long = 0,
    @SerializedName("created_time") val createdTime: Long = 0,
    @SerializedName("last_message_time") val lastMessageTime: Long = 0,
    @SerializedName("draft") val draft: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("timer_start_time") val timerStartTime: Long = 0,
    @SerializedName("timer_end_time") val timerEndTime: Long = 0,
) {
    /** Writes the server's view of the chat onto [chat] (a new one when null); the local draft is kept. */
    fun applyTo(chat: SalesIQChat?): SalesIQChat {
        // A chat not yet stored is built from the server's ids, creation time and status; the
        // assignments below then fill in the rest.
        val target = chat ?: SalesIQChat(conversationId, chatId, null, createdTime, status)
        // The server's chat id becomes both chid and rchatid; when it is missing, the local ids
        // stay.
        chatId?.let { target.chid = it; target.rchatid = it }
        conversationId?.let { target.convID = it }
        // A proactive chat (7) gets its visitor chat id once the visitor's answer starts it.
        visitorChatId?.takeIf { status != SalesIQChat.STATUS_FORM }?.let { target.visitorid = it }
        target.status = status
        // The local question wins: the server's question only fills an empty one.
        if (target.question.isNullOrEmpty()) target.question = question
        // Department fields change only when the server sends them, while the attender fields
        // below are always overwritten, so a missing attender clears them.
        departmentId?.let { target.deptid = it }
        departmentName?.let { target.departmentName = it }
        target.attenderid = attenderId
        target.attenderName = attenderName
        target.attenderEmail = attenderEmail
        target.setBotAttender(isBotAttender)
        target.queuePosition = queuePosition
        // Only a positive start is copied, divided by 1000: for example, 90500 is stored as 90,
        // while 0 keeps the local value.
        if (queueStartTime > 0) target.queueStartTime = queueStartTime / 1000
        target.queueEndTime = queueEndTime
        // The waiting timer's start is set only once: from the creation time divided by 1000, and
        // only for a waiting chat that has no start yet.
        if (status == SalesIQChat.STATUS_WAITING && target.waitingTimerStartTime <= 0L) target.waitingTimerStartTime = createdTime / 1000
        // lastmsgtime only moves forward: a server value of 4000 leaves a local 5000 as it is.
        if (lastMessageTime > target.lastmsgtime) target.lastmsgtime = lastMessageTime
        // The timer fields change only when the server reports a positive end time; otherwise the
        // local timer stays.
        if (timerEndTime > 0) target.timerStartTime = timerStartTime / 1000
        if (timerEndTime > 0) target.timerEndTime = timerEndTime
        return target
    }
}

/**
 * A file attached to a server message; a missing size reads as 0.
 */
data class RemoteAttachment(
    @SerializedName("file_id") val fileId: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("size") val size: Long = 0,
    @SerializedName("content_type") val contentType: String? = null,
    @SerializedName("url") val url: String? = null,
)

/** A message as the chat server answers it (the "Message" shape that stubs/ChatServer.java answers). */
data class RemoteMessage(
    @SerializedName("id") val id: String,
    @SerializedName("client_message_id") val clientMessageId: String? = null,
    @SerializedName("chat_id") val chatId: String? = null,
    @SerializedName("conversation_id") val conversationId: String? = null,
    @SerializedName("visitor_chat_id") val visitorChatId: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("sender") val sender: String? = null,
    @SerializedName("sender_id") val senderId: String? = null,
    @SerializedName("sender_name") val senderName: String? = null,
    @SerializedName("text") val text: String? = null,
    @SerializedName("time") val time: Long = 0,
    @SerializedName("edited") val edited: Boolean = false,
    @SerializedName("deleted") val deleted: Boolean = false,
    @SerializedName("reply_to") val replyTo: String? = null,
    @SerializedName("meta") val meta: JsonObject? = null,
    @SerializedName("params") val params: JsonObject? = null,
    @SerializedName("attachment") val attachment: RemoteAttachment? = null,
) {
    /** The local id: the app's own id for a message it sent, else the server's id. */
    val localId: String get() = clientMessageId ?: id

    /**
     * Only the exact sender "visitor" counts; a null or any other sender does not.
     */
    val isFromVisitor: Boolean get() = sender == SENDER_VISITOR

    /**
     * A null or unknown type, such as "text", falls to the last branch, which chooses between the
     * bot file-upload card and plain text.
     */
    fun messageType(): Message.Type = when (type) {
        "question" -> Message.Type.Question
        "info" -> Message.Type.Info
        "feedback" -> Message.Type.Feedback
        "log_request" -> Message.Type.RequestLog
        "article" -> Message.Type.Article
        "file" -> {
            // Lowercasing with Locale.ROOT lets "Image/PNG" count as an image whatever the
            // device's locale; a missing content type gives File.
            val mime = attachment?.contentType?.lowercase(Locale.ROOT).orEmpty()
            when {
                mime.startsWith("image/") -> Message.Type.Image
                mime.startsWith("video/") -> Message.Type.Video
                mime.startsWith("audio/") -> Message.Type.Audio
                else -> Message.Type.File
            }
        }
        // A bot card asking for files (its input card's type "file").
        else -> if ((meta?.get("input_card") as? JsonObject)?.get("type")?.takeIf { it.isJsonPrimitive }?.asString == "file") Message.Type.WidgetFileUpload else Message.Type.Text
    }

    /**
     * The local message for this server message, in [chatId] (the local chid). A message stored locally
     * under the same id keeps what only the device knows (extras, local file, responded message).
     */
    fun toMessage(chatId: String, existing: Message? = null, serverUrl: String? = NetworkUtil.getServerUrl()): Message {
        // A URL that starts with "/" gets the server base in front, so "/files/9" becomes base +
        // "/files/9"; absolute URLs stay as they are, and so does any URL while no base is set.
        val remoteAttachment = attachment?.let {
            Message.Attachment(
                fileType = it.contentType,
                fileSize = it.size,
                fileId = it.fileId,
                contentType = it.contentType,
                fileName = it.name,
                url = it.url?.let { url -> if (url.startsWith("/") && serverUrl != null) serverUrl + url else url },
            )
        }
        // Parsed with ServerClient's shared Gson into Message.Meta; when there is no meta, the
        // base's meta is kept below.
        val parsedMeta = meta?.let { ServerClient.gson.fromJson(it, Message.Meta::class.java) }
        // With no local copy, a fresh Sent message is built under localId; otherwise the local
        // copy is the base, so fields the server does not send survive the copy.
        val base = existing ?: Message(
            conversationId = conversationId,
            visitorId = visitorChatId,
            chatId = chatId,
            messageType = messageType(),
            status = Message.Status.Sent,
            id = localId,
            time = time,
        )
        // In the merged copy, the local type is kept unless the server says "file", and a deleted
        // message loses its text. A visitor's message gets the id from LiveChatUtil.getAnnonID as
        // sender. time stays the local one, while serverTime and sortTime take the server's. A
        // missing meta or attachment falls back to the base's.
        return base.copy(
            conversationId = conversationId ?: base.conversationId,
            visitorId = visitorChatId ?: base.visitorId,
            chatId = chatId,
            messageType = if (existing != null && type != "file") existing.messageType else messageType(),
            status = Message.Status.Sent,
            content = if (deleted) null else text,
            sender = if (isFromVisitor) LiveChatUtil.getAnnonID() else senderId,
            senderId = senderId,
            displayName = senderName ?: base.displayName,
            time = if (existing != null) existing.time else time,
            serverTime = time,
            sortTime = time,
            isBotReply = sender == SENDER_BOT,
            isEdited = edited,
            isDeleted = deleted,
            meta = parsedMeta ?: base.meta,
            attachment = remoteAttachment ?: base.attachment,
        )
    }

    /**
     * The sender values that isFromVisitor and isBotReply compare against.
     */
    companion object {
        const val SENDER_VISITOR = "visitor"
        const val SENDER_BOT = "bot"
    }
}

/** A page of the transcript, oldest message first. */
data class Transcript(val messages: List<RemoteMessage>, val hasMore: Boolean)

/** The answer to a conversation start: the chat with its ids and the stored first message (if any). */
data class StartedConversation(val chat: RemoteChat, val message: RemoteMessage?)
