/*
 * Keeps two JSON maps and one long in the preferences and a process-wide set of joined chat ids.
 * Chat reads and writes go to CursorUtility. Preference work runs inside runCatching and toResult,
 * so failures come back as failed results. Server calls turn a missing answer into a failure
 * through toFailure: code 600 when the call itself succeeded, otherwise the server's code with its
 * message or error name. Map updates share one companion lock, so they take turns across all
 * instances.
 */
package com.zoho.livechat.android.modules.conversations.data

import android.content.SharedPreferences
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.livechat.android.constants.SalesIQConstants
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.utils.MobilistenUtil
import java.util.Collections
import network.ServerResult
import network.StartedConversation
import network.StoreSync
import requests.ChatApi
import results.SalesIQResult

/**
 * The conversations: the local store's chats (provider.CursorUtility), the per-chat and global times
 * and form drafts kept in the library's preferences, and the conversation calls to the chat server
 * (requests.ChatApi; its answers are applied to the store with network.StoreSync).
 */
class ConversationsRepository {

    private fun preferences(): SharedPreferences = MobilistenUtil.SharedPreferences.getPreferences()

    /** The latest conversation time kept for [chatId], or null when none was kept. */
    fun getLatestConversationTime(chatId: String): SalesIQResult<Long?> = runCatching {
        // A missing, unreadable or null entry gives null. A value that is not a number makes
        // asLong throw, and the result fails.
        readMap(KEY_LATEST_CONVERSATION_TIMES).get(chatId)?.takeUnless { it.isJsonNull }?.asLong
    }.toResult()

    /**
     * Keeps [time] as the latest conversation time of [chatId] unless a later time is kept already.
     * The result holds the time kept afterwards.
     */
    fun updateLatestConversationTime(chatId: String, time: Long): SalesIQResult<Long> = runCatching {
        // The lock lives in the companion, so instances built separately by each use case still
        // take turns. Without it, two read-modify-writes of the same JSON text could drop one
        // update. Example: with 1000 kept, time 900 returns 1000 and writes nothing; time 1200
        // stores and returns 1200; time 1000 keeps 1000.
        synchronized(lock) {
            val times = readMap(KEY_LATEST_CONVERSATION_TIMES)
            val kept = times.get(chatId)?.takeUnless { it.isJsonNull }?.asLong
            if (kept == null || time > kept) {
                times.addProperty(chatId, time)
                writeMap(KEY_LATEST_CONVERSATION_TIMES, times)
                time
            } else {
                kept
            }
        }
    }.toResult()

    /** The time of the last chat details received, or null. */
    fun getChatDetailsTime(): SalesIQResult<Long?> = runCatching {
        val prefs = preferences()
        // contains tells a saved 0 apart from nothing saved.
        if (prefs.contains(KEY_CHAT_DETAILS_TIME)) prefs.getLong(KEY_CHAT_DETAILS_TIME, 0L) else null
    }.toResult()

    /** Keeps [time] as the time of the last chat details; null removes it. */
    fun saveChatDetailsTime(time: Long?): SalesIQResult<Unit> = runCatching {
        val editor = preferences().edit()
        if (time == null) editor.remove(KEY_CHAT_DETAILS_TIME) else editor.putLong(KEY_CHAT_DETAILS_TIME, time)
        // commit writes synchronously, so a read right after sees the value.
        editor.commit()
        // The explicit Unit gives the block the result type instead of commit's Boolean.
        Unit
    }.toResult()

    /**
     * Kept in memory only, so every chat counts as not joined once the process restarts.
     */
    fun isJoined(chatId: String): Boolean = joinedChatIds.contains(chatId)

    /**
     * Joins the chat on the server ([serverId]: any id the server knows it by) and applies the answer to
     * the stored chat [chatId]; the chat is remembered as joined.
     */
    fun join(chatId: String, serverId: String): SalesIQResult<SalesIQChat> {
        val answer = ChatApi.join(serverId)
        val remote = answer.data ?: return answer.toFailure()
        val chat = StoreSync.applyChat(remote, chatId)
        // Both the local id and the chid from the answer are recorded, so isJoined works with
        // either one.
        joinedChatIds.add(chatId)
        chat.chid?.let { joinedChatIds.add(it) }
        return SalesIQResult.success(chat)
    }

    fun clearJoinedChatIds(): SalesIQResult<Unit> {
        joinedChatIds.clear()
        return SalesIQResult.success(Unit)
    }

    fun getChat(chatId: String?): SalesIQChat? = CursorUtility.getChat(chatId)

    fun getChatByConversationId(conversationId: String?): SalesIQChat? = CursorUtility.getChatByConversationId(conversationId)

    fun saveChat(chat: SalesIQChat) = CursorUtility.syncConversation(chat)

    /**
     * Deletes every stored conversation (with its messages) that none of [availableIds] names by its
     * chid, conversation id or visitor chat id. The result is true when at least one was deleted.
     */
    fun clearConversationsExcept(availableIds: List<String>): SalesIQResult<Boolean> = runCatching {
        // A set makes each membership test constant time, and duplicates in the list do not
        // matter.
        val keep = availableIds.toSet()
        var deleted = false
        for (chat in CursorUtility.getChats()) {
            val ids = listOfNotNull(chat.chid, chat.convID, chat.visitorid)
            // A chat survives when any of its ids is listed, and a chat without a chid is never
            // deleted. Example: with [c1] kept, chid c2 with conversation id c1 stays, and chid c3
            // with conversation id c4 goes.
            if (ids.none { it in keep } && chat.chid != null) {
                CursorUtility.deleteConversation(null, chat.visitorid, chat.chid, true, false)
                // Also forgets the chat as joined, so isJoined no longer reports a deleted chat.
                joinedChatIds.remove(chat.chid)
                deleted = true
            }
        }
        deleted
    }.toResult()

    /** Keeps [draft] as the text typed in [chatId] while its form runs; null or empty forgets it. */
    fun saveFormDraft(chatId: String, draft: String?): SalesIQResult<Unit> = runCatching {
        synchronized(lock) {
            val drafts = readMap(KEY_FORM_DRAFTS)
            // The map is written back even when the removal found nothing.
            if (draft.isNullOrEmpty()) drafts.remove(chatId) else drafts.addProperty(chatId, draft)
            writeMap(KEY_FORM_DRAFTS, drafts)
        }
    }.toResult()

    /** Removes and returns the form draft kept for [chatId]. */
    fun takeFormDraft(chatId: String): String? = synchronized(lock) {
        // The read and the removal happen under one lock, so two callers cannot both receive the
        // same draft.
        val drafts = readMap(KEY_FORM_DRAFTS)
        val draft = drafts.get(chatId)?.takeUnless { it.isJsonNull }?.asString
        if (draft != null) {
            drafts.remove(chatId)
            writeMap(KEY_FORM_DRAFTS, drafts)
        }
        draft
    }

    /** Starts the conversation on the server (the first question, a proactive answer or a bot trigger). */
    fun startConversation(
        chatId: String?,
        conversationId: String?,
        question: String?,
        departmentId: String?,
        departmentName: String?,
        clientMessageId: String?,
        proactive: Boolean = false,
        trigger: Boolean = false,
        botId: String? = null
    ): SalesIQResult<StartedConversation> {
        val answer = ChatApi.startConversation(
            chatId, conversationId, question, departmentId, departmentName, clientMessageId,
            proactive = proactive, trigger = trigger, botId = botId
        )
        // An answer without data becomes a failure even when the call reported success.
        return answer.data?.let { SalesIQResult.success(it) } ?: answer.toFailure()
    }

    /** Marks the chat missed on the server ([serverId]) and applies the answer to the stored chat [chatId]. */
    fun leaveAsMissed(chatId: String?, serverId: String): SalesIQResult<SalesIQChat> {
        val answer = ChatApi.leaveAsMissed(serverId)
        val remote = answer.data ?: return answer.toFailure()
        return SalesIQResult.success(StoreSync.applyChat(remote, chatId))
    }

    private fun readMap(key: String): JsonObject {
        val text = preferences().getString(key, null) ?: return JsonObject()
        // asJsonObject throws for anything that is not an object, so corrupt or non-object text
        // counts as empty and is overwritten on the next write.
        return runCatching { JsonParser.parseString(text).asJsonObject }.getOrElse { JsonObject() }
    }

    private fun writeMap(key: String, map: JsonObject) {
        preferences().edit().putString(key, map.toString()).commit()
    }

    companion object {
        const val KEY_LATEST_CONVERSATION_TIMES = "latest_conversation_times"
        const val KEY_CHAT_DETAILS_TIME = "last_chat_details_time"
        const val KEY_FORM_DRAFTS = "form_drafts"

        /**
         * Shared by every instance; it guards the read-modify-write of the JSON maps.
         */
        private val lock = Any()

        /** The chats joined on the server in this process (ClearCachedJoinedConversationIdsUseCase empties it). */
        private val joinedChatIds: MutableSet<String> = Collections.synchronizedSet(HashSet())
    }
}

/**
 * Example: an exception thrown inside runCatching, such as a failed asLong, becomes a failed
 * result instead of reaching the caller.
 */
internal fun <T> Result<T>.toResult(): SalesIQResult<T> =
    fold({ SalesIQResult.success(it) }, { SalesIQResult.failure(it) })

/** A failed server answer as a failed result, with the library's error code. */
internal fun <T> ServerResult<*>.toFailure(): SalesIQResult<T> =
    SalesIQResult.failure(
        if (isSuccess) SalesIQConstants.Error.Codes.GENERAL_ERROR.code else errorCode,
        message ?: errorName
    )
