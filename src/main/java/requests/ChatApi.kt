package requests

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.zoho.livechat.android.utils.LiveChatUtil
import network.RemoteChat
import network.RemoteMessage
import network.ServerClient
import network.ServerClient.segment
import network.ServerResult
import network.StartedConversation
import network.Transcript

/**
 * The chat server's routes (see stubs/README.md), one blocking call each; the repositories and the
 * request classes call the server only through here. [chatId] parameters take any of a chat's ids (the
 * server's visitor chat id, the chid or the conversation id).
 */
object ChatApi {

    private val gson get() = ServerClient.gson

    private fun JsonObject.chat(): RemoteChat? = get("chat")?.takeIf { it.isJsonObject }?.let { gson.fromJson(it, RemoteChat::class.java) }

    private fun JsonObject.message(): RemoteMessage? = get("message")?.takeIf { it.isJsonObject }?.let { gson.fromJson(it, RemoteMessage::class.java) }

    private fun chatPath(chatId: String, tail: String = "") = "/chats/" + segment(chatId) + tail

    @JvmStatic
    fun startConversation(
        chatId: String?,
        conversationId: String?,
        question: String?,
        departmentId: String?,
        departmentName: String?,
        clientMessageId: String?,
        proactive: Boolean = false,
        proactiveTimespan: String? = null,
        trigger: Boolean = false,
        botId: String? = null,
    ): ServerResult<StartedConversation> {
        val body = JsonObject().apply {
            addProperty("avuid", LiveChatUtil.getAVUID())
            addProperty("chat_id", chatId)
            addProperty("conversation_id", conversationId)
            addProperty("question", question)
            addProperty("department_id", departmentId)
            addProperty("department_name", departmentName)
            addProperty("visitor_name", LiveChatUtil.getVisitorName())
            addProperty("client_message_id", clientMessageId)
            addProperty("proactive", proactive)
            addProperty("proactive_timespan", proactiveTimespan)
            addProperty("trigger", trigger)
            addProperty("bot_id", botId)
        }
        return ServerClient.call("POST", "/conversations", body).map { json ->
            json.chat()?.let { StartedConversation(it, json.message()) }
        }
    }

    @JvmStatic
    fun sendMessage(
        chatId: String,
        clientMessageId: String,
        text: String?,
        type: String = "text",
        replyTo: String? = null,
        meta: Map<String, Any?>? = null,
        params: Map<String, String?>? = null,
    ): ServerResult<RemoteMessage> {
        val body = JsonObject().apply {
            addProperty("client_message_id", clientMessageId)
            addProperty("type", type)
            addProperty("text", text)
            addProperty("reply_to", replyTo)
            meta?.let { add("meta", gson.toJsonTree(it)) }
            params?.let { add("params", gson.toJsonTree(it)) }
        }
        return ServerClient.call("POST", chatPath(chatId, "/messages"), body).map { it.message() }
    }

    /**
     * A pre-chat answer (department, visitor detail, form skip) for the chat [chatId] that the server does not
     * know yet: held by the server and put into the conversation when it starts with that chat id.
     */
    @JvmStatic
    fun sendPrechatAnswer(chatId: String, clientMessageId: String, text: String?, type: String = "text", params: Map<String, String?>? = null): ServerResult<RemoteMessage> {
        val body = JsonObject().apply {
            addProperty("avuid", LiveChatUtil.getAVUID())
            addProperty("chat_id", chatId)
            addProperty("client_message_id", clientMessageId)
            addProperty("type", type)
            addProperty("text", text)
            params?.let { add("params", gson.toJsonTree(it)) }
        }
        return ServerClient.call("POST", "/prechat", body).map { json ->
            json.get("avuid")?.takeUnless { it.isJsonNull }?.asString?.let { network.StoreSync.rememberVisitor(it) }
            json.message()
        }
    }

    @JvmStatic
    fun editMessage(chatId: String, messageId: String, text: String): ServerResult<RemoteMessage> =
        ServerClient.call("PUT", chatPath(chatId, "/messages/" + segment(messageId)), JsonObject().apply { addProperty("text", text) })
            .map { it.message() }

    @JvmStatic
    fun deleteMessage(chatId: String, messageId: String): ServerResult<RemoteMessage> =
        ServerClient.call("DELETE", chatPath(chatId, "/messages/" + segment(messageId))).map { it.message() }

    /** [fromTime]: only messages newer than it (bottom sync); [toTime]: only older (load more); neither: the latest [limit]. */
    @JvmStatic
    fun getMessages(chatId: String, fromTime: Long? = null, toTime: Long? = null, limit: Int = 50): ServerResult<Transcript> =
        ServerClient.call("GET", chatPath(chatId, "/messages") + ServerClient.query("from" to fromTime, "to" to toTime, "limit" to limit))
            .map { json ->
                val list: List<RemoteMessage> = gson.fromJson(json.getAsJsonArray("messages") ?: JsonArray(), object : TypeToken<List<RemoteMessage>>() {}.type)
                Transcript(list, json.get("has_more")?.asBoolean == true)
            }

    /** The conversations of the visitor that owns [chatId] (or of this device's visitor when null). */
    @JvmStatic
    fun getConversations(chatId: String?): ServerResult<List<RemoteChat>> {
        val query = if (chatId.isNullOrEmpty()) ServerClient.query("avuid" to LiveChatUtil.getAVUID()) else ServerClient.query("chat" to chatId)
        return ServerClient.call("GET", "/conversations$query").map { json ->
            gson.fromJson<List<RemoteChat>>(json.getAsJsonArray("conversations") ?: JsonArray(), object : TypeToken<List<RemoteChat>>() {}.type)
        }
    }

    @JvmStatic
    fun join(chatId: String): ServerResult<RemoteChat> =
        ServerClient.call("POST", chatPath(chatId, "/join"), JsonObject().apply { addProperty("sid", LiveChatUtil.getSID()) }).map { it.chat() }

    @JvmStatic
    fun leaveAsMissed(chatId: String): ServerResult<RemoteChat> =
        ServerClient.call("POST", chatPath(chatId, "/missed"), JsonObject()).map { it.chat() }

    /** [reason]: "visitor", "waiting" (missed when nobody attended), "timeout" or "waiting_timeout" (missed). */
    @JvmStatic
    fun end(chatId: String, reason: String): ServerResult<RemoteChat> =
        ServerClient.call("POST", chatPath(chatId, "/end"), JsonObject().apply { addProperty("reason", reason) }).map { it.chat() }

    @JvmStatic
    fun read(chatId: String, messageId: String): ServerResult<RemoteChat> =
        ServerClient.call("POST", chatPath(chatId, "/read"), JsonObject().apply { addProperty("message_id", messageId) }).map { it.chat() }

    @JvmStatic
    fun rate(chatId: String, messageId: String?, rating: String, feedback: String?): ServerResult<RemoteChat> =
        ServerClient.call("POST", chatPath(chatId, "/rating"), JsonObject().apply {
            addProperty("message_id", messageId)
            addProperty("rating", rating)
            addProperty("feedback", feedback)
        }).map { it.chat() }

    /** Holds [text] as the chat's typing text / draft on the server; answers the draft it holds. */
    @JvmStatic
    fun saveDraft(chatId: String, text: String?, sid: String? = LiveChatUtil.getSID()): ServerResult<String> =
        ServerClient.call("POST", chatPath(chatId, "/typing"), JsonObject().apply {
            addProperty("text", text)
            addProperty("sid", sid)
        }).map { json -> json.get("draft")?.takeUnless { it.isJsonNull }?.asString ?: "" }

    @JvmStatic
    fun requestTranscript(chatId: String, emails: List<String>): ServerResult<List<String>> =
        ServerClient.call("POST", chatPath(chatId, "/transcript"), JsonObject().apply { add("emails", gson.toJsonTree(emails)) })
            .map { json -> json.getAsJsonArray("emails")?.map { it.asString } }
}
