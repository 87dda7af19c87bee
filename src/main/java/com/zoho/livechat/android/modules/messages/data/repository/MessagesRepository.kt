/*
 * Links the local message store with the chat server. Reads and writes go straight to
 * CursorUtility, while sends, edits and transcript syncs call ChatApi and then store the server's
 * copy through StoreSync. A server answer without data becomes a SalesIQResult failure through the
 * shared failure extension, and a failed send or edit also leaves the local message marked
 * Failure. A map shared by every instance in the process records, per chat, the newest server time
 * a transcript sync stored.
 */
package com.zoho.livechat.android.modules.messages.data.repository

import com.zoho.livechat.android.constants.SalesIQConstants
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import java.util.concurrent.ConcurrentHashMap
import network.RemoteMessage
import network.ServerResult
import network.StoreSync
import network.Transcript
import requests.ChatApi
import results.SalesIQResult

/**
 * The messages: kept in the local store (provider.CursorUtility, one row per chat and unique id) and
 * exchanged with the chat server (requests.ChatApi; answers applied with network.StoreSync).
 */
class MessagesRepository {

    /** The stored messages of [chatId], oldest first. */
    fun getMessages(chatId: String?): List<Message> = CursorUtility.getMessages(chatId)

    /** The stored message of [chatId] whose local [Message.id] or [Message.uniqueID] is [id]. */
    fun findMessage(chatId: String?, id: String?): Message? {
        if (id == null) return null
        // The direct lookup runs first. Only when it finds nothing are all of the chat's messages
        // scanned, matching either the local id or the unique id.
        return CursorUtility.getMessage(chatId, id) ?: getMessages(chatId).firstOrNull { it.id == id || it.uniqueID == id }
    }

    fun saveMessage(message: Message): Boolean = CursorUtility.saveMessage(message)

    fun saveMessages(messages: List<Message>): Int = CursorUtility.saveMessages(messages)

    fun deleteMessage(chatId: String?, uniqueId: String?): Int = CursorUtility.deleteMessage(chatId, uniqueId)

    /** Deletes the messages of [chatId] that [predicate] picks; answers how many went. */
    fun deleteMessages(chatId: String?, predicate: (Message) -> Boolean): Int =
        getMessages(chatId).filter(predicate).sumOf { CursorUtility.deleteMessage(chatId, it.uniqueID) }

    /** The newest stored message of every stored chat. */
    fun getLastMessages(): List<Message> =
        CursorUtility.getChats().mapNotNull { chat -> getMessages(chat.chid).lastOrNull { it.isTyping != true } }

    /**
     * Sends the stored message [message] of the chat to the server ([serverId]: the chat's server id). The
     * answer is stored (status Sent); a refused or unreachable send leaves the message failed (retryable).
     */
    fun sendMessage(serverId: String, message: Message, type: String, replyTo: String?, params: Map<String, String?>?): SalesIQResult<Message> {
        val answer = ChatApi.sendMessage(serverId, message.uniqueID, message.content, type, replyTo, null, params)
        return applyMessageAnswer(answer, message)
    }

    /** Edits the visitor's own message on the server and stores the edited text. */
    fun editMessage(serverId: String, message: Message, text: String): SalesIQResult<Message> =
        applyMessageAnswer(ChatApi.editMessage(serverId, message.uniqueID, text), message)

    /**
     * Shared by send and edit. An answer without data saves a copy of the message with status
     * Failure and returns the server's error; otherwise StoreSync stores the server's message
     * under the local chat id, and that stored message is returned.
     */
    private fun applyMessageAnswer(answer: ServerResult<RemoteMessage>, message: Message): SalesIQResult<Message> {
        val remote = answer.data
        if (remote == null) {
            saveMessage(message.copy(status = Message.Status.Failure))
            return answer.failure()
        }
        val stored = StoreSync.applyMessage(remote, message.chatId)
        return SalesIQResult.success(stored)
    }

    /**
     * One page of the server's transcript of the chat ([serverId]), stored in [chatId]: newer than
     * [fromTime], or older than [toTime], or the latest page when neither is given.
     */
    fun syncTranscript(chatId: String, serverId: String, fromTime: Long?, toTime: Long?, limit: Int = PAGE_SIZE): SalesIQResult<Transcript> {
        val answer = ChatApi.getMessages(serverId, fromTime, toTime, limit)
        val transcript = answer.data ?: return answer.failure()
        for (remote in transcript.messages) {
            StoreSync.applyMessage(remote, chatId)
            // Only the largest time per chat is kept, so a page of older messages fetched with
            // toTime never moves the mark backwards; a chat with no entry yet compares against
            // Long.MIN_VALUE.
            if (remote.time > (newestSyncedTime[chatId] ?: Long.MIN_VALUE)) newestSyncedTime[chatId] = remote.time
        }
        return SalesIQResult.success(transcript)
    }

    /** The time of the newest server message a sync stored in [chatId] in this process, or null. */
    fun getNewestSyncedTime(chatId: String): Long? = newestSyncedTime[chatId]

    /** Tells the server the visitor has read up to [messageId]. */
    fun read(serverId: String, messageId: String): SalesIQResult<Unit> {
        val answer = ChatApi.read(serverId, messageId)
        return if (answer.data != null) SalesIQResult.success(Unit) else answer.failure()
    }

    /** Records the visitor's [rating] of the chat (the feedback card [messageId]) on the server. */
    fun rate(serverId: String, messageId: String?, rating: String, feedback: String?): SalesIQResult<Unit> {
        val answer = ChatApi.rate(serverId, messageId, rating, feedback)
        return if (answer.data != null) SalesIQResult.success(Unit) else answer.failure()
    }

    /**
     * An answer that claims success but carries no data still becomes a failure, with the general
     * error code; the error name stands in when the server sent no message.
     */
    private fun <T> ServerResult<*>.failure(): SalesIQResult<T> =
        SalesIQResult.failure(if (isSuccess) SalesIQConstants.Error.Codes.GENERAL_ERROR.code else errorCode, message ?: errorName)

    companion object {
        // The default limit for syncTranscript when the caller gives none.
        const val PAGE_SIZE = 50

        // Held in the companion, so every repository instance in the process sees the same marks;
        // it lives only in memory and starts empty in each new process.
        private val newestSyncedTime = ConcurrentHashMap<String, Long>()
    }
}
