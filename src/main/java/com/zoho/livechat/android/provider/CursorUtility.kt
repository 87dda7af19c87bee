/*
 * Maps chats and messages to and from rows of the content provider described by ZohoLDContract.
 * Conversations are stored column by column through conversationValues and read back by chatOf.
 * Each message is stored whole as Gson JSON in the MESSAGE column, with a few of its fields copied
 * into columns for selection and ordering. Every public method first gets a resolver; with none it
 * returns null, zero, false or an empty list and touches nothing. Every cursor opened here is
 * closed through use.
 */
package com.zoho.livechat.android.provider

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.BaseColumns
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ZohoLDContract.Conversation
import com.zoho.livechat.android.provider.ZohoLDContract.Messages

/**
 * Reads and writes the local store ([ZohoLDProvider]): conversations as [SalesIQChat] and messages
 * as [Message]. Every value goes to SQL as a parameter. Calls made before the library has an
 * Application (see [MobilistenInitProvider]) find nothing and store nothing.
 */
object CursorUtility {

    /**
     * One Gson instance writes the JSON in messageValues and parses it in messageOf, so both sides
     * use the same format.
     */
    private val gson = Gson()

    /**
     * A resolver passed by the caller wins; otherwise the Application's resolver is used, which is
     * null until MobilistenInitProvider has attached an Application.
     */
    private fun resolver(given: ContentResolver? = null): ContentResolver? =
        given ?: MobilistenInitProvider.applicationContext()?.contentResolver

    /**
     * Saves [chat]: updates the row with its CHATID, else the row with its CONVID (a chat whose
     * temporary chid was replaced), else inserts it. Sets [SalesIQChat.setPkid] to the row's id.
     */
    @JvmStatic
    fun syncConversation(chat: SalesIQChat?) {
        chat ?: return
        val resolver = resolver() ?: return
        val values = conversationValues(chat)
        val chid = chat.chid
        val convId = chat.convID
        // CHATID is tried first, and CONVID only when that matches no row or the chat has no chid.
        // A row found by its conversation id therefore takes the chat's current chid, since CHATID
        // is among the values.
        val updated = when {
            chid != null && resolver.update(Conversation.CONTENT_URI, values, "${Conversation.CHATID}=?", arrayOf(chid)) > 0 -> true
            convId != null && resolver.update(Conversation.CONTENT_URI, values, "${Conversation.CONVID}=?", arrayOf(convId)) > 0 -> true
            else -> false
        }
        // CREATEDTIME is added only for a new row, so later saves keep the time the row was first
        // created.
        if (!updated) {
            values.put(Conversation.CREATEDTIME, chat.time)
            resolver.insert(ZohoLDContract.Conversations.CONTENT_URI, values)
        }
        // The row is read back only to learn its _ID. With neither chid nor convID, the null
        // argument makes queryChat return null and pkid keeps its old value.
        val stored = if (chid != null) queryChat("${Conversation.CHATID}=?", arrayOf(chid)) else queryChat("${Conversation.CONVID}=?", arrayOf(convId))
        stored?.pkid?.let { chat.pkid = it }
    }

    /** The stored chat whose chat id is [chatId], or null. */
    @JvmStatic
    fun getChat(chatId: String?): SalesIQChat? =
        chatId?.let { queryChat("${Conversation.CHATID}=?", arrayOf(it)) }

    /** The newest stored chat of the conversation [conversationId], or null. */
    @JvmStatic
    fun getChatByConversationId(conversationId: String?): SalesIQChat? =
        conversationId?.let { queryChat("${Conversation.CONVID}=?", arrayOf(it)) }

    /** Every stored chat, the latest message first. */
    @JvmStatic
    fun getChats(): List<SalesIQChat> {
        val cursor = resolver()?.query(
            ZohoLDContract.Conversations.CONTENT_URI, null, null, null,
            "${Conversation.LASTMSGTIME} DESC, ${BaseColumns._ID} DESC"
        ) ?: return emptyList()
        return cursor.use { c -> generateSequence { if (c.moveToNext()) chatOf(c) else null }.toList() }
    }

    /**
     * Deletes the rows of [uri] matching [selection]; a null among [selectionArgs] matches no row
     * (SQL's "= NULL" is never true), so nothing is deleted. Returns the number of rows deleted.
     */
    @JvmStatic
    fun delete(contentResolver: ContentResolver?, uri: Uri, selection: String?, selectionArgs: Array<out String?>?): Int {
        // The unchecked cast below depends on this check, because after it no element is null.
        if (selectionArgs != null && selectionArgs.any { it == null }) return 0
        val resolver = resolver(contentResolver) ?: return 0
        @Suppress("UNCHECKED_CAST")
        return resolver.delete(uri, selection, selectionArgs as Array<String>?)
    }

    /**
     * Deletes the chat [chatId] (with no chat id: every chat of the visitor [visitorId]); with
     * [deleteMessages] its stored messages too; with [notifyChatScreen] the chat screen is told to
     * refresh ("receivelivechat" / "refreshchat"). Returns the number of conversations deleted.
     */
    @JvmStatic
    fun deleteConversation(
        contentResolver: ContentResolver?,
        visitorId: String?,
        chatId: String?,
        deleteMessages: Boolean,
        notifyChatScreen: Boolean
    ): Int {
        val resolver = resolver(contentResolver) ?: return 0
        // A non-empty chatId wins and visitorId is then ignored. Empty strings count as absent,
        // and with neither id nothing is deleted.
        val chatIds: List<String> = when {
            !chatId.isNullOrEmpty() -> listOf(chatId)
            !visitorId.isNullOrEmpty() -> chatIdsOfVisitor(resolver, visitorId)
            else -> return 0
        }
        var deleted = 0
        for (id in chatIds) {
            // Each chat is deleted by its own CHATID and the counts are summed; deleted message
            // rows are not counted.
            deleted += resolver.delete(Conversation.CONTENT_URI, "${Conversation.CHATID}=?", arrayOf(id))
            if (deleteMessages) {
                resolver.delete(Messages.CONTENT_URI, "${Messages.CHATID}=?", arrayOf(id))
            }
            // The broadcast goes out for every id in the list, whether or not a row was deleted,
            // and only once an Application is attached.
            if (notifyChatScreen) {
                MobilistenInitProvider.application()?.let { app ->
                    LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("receivelivechat").apply {
                        putExtra("message", "refreshchat")
                        putExtra("chid", id)
                    })
                }
            }
        }
        return deleted
    }

    private fun chatIdsOfVisitor(resolver: ContentResolver, visitorId: String): List<String> {
        val cursor = resolver.query(
            ZohoLDContract.Conversations.CONTENT_URI, arrayOf(Conversation.CHATID),
            "${Conversation.VISITORID}=?", arrayOf(visitorId), null
        ) ?: return emptyList()
        // Reads the single projected CHATID column, at index 0.
        return cursor.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
    }

    private fun queryChat(selection: String, args: Array<String?>): SalesIQChat? {
        // A null argument could match nothing in SQL, so the query is skipped. This check also
        // lets the cast to a non-null array below hold.
        if (args.any { it == null }) return null
        @Suppress("UNCHECKED_CAST")
        val cursor = resolver()?.query(
            ZohoLDContract.Conversations.CONTENT_URI, null, selection, args as Array<String>,
            "${Conversation.LASTMSGTIME} DESC, ${BaseColumns._ID} DESC"
        ) ?: return null
        // Only the first row is read. Under the LASTMSGTIME DESC, _ID DESC order, that is the chat
        // with the latest message; among equal times, it is the one stored last.
        return cursor.use { if (it.moveToFirst()) chatOf(it) else null }
    }

    /**
     * Booleans are written as 1 or 0, and chatOf reads a value back as true only when it is 1.
     */
    private fun conversationValues(chat: SalesIQChat) = ContentValues().apply {
        put(Conversation.CHATID, chat.chid)
        put(Conversation.CONVID, chat.convID)
        put(Conversation.VISITORID, chat.visitorid)
        put(Conversation.VISITID, chat.visitid)
        put(Conversation.RCHATID, chat.rchatid)
        put(Conversation.STATUS, chat.status)
        put(Conversation.DEPTID, chat.deptid)
        put(Conversation.DEPTNAME, chat.departmentName)
        put(Conversation.QUESTION, chat.question)
        put(Conversation.DRAFT, chat.draft)
        put(Conversation.ATTENDERID, chat.attenderid)
        put(Conversation.ATTENDER, chat.attenderName)
        put(Conversation.ATTENDEREMAIL, chat.attenderEmail)
        put(Conversation.ATTENDERIMGKEY, chat.attenderImgkey)
        put(Conversation.ISBOTATTENDER, if (chat.isBotAttender) 1 else 0)
        put(Conversation.ISTRIGGEREDCHAT, if (chat.isTriggeredChat) 1 else 0)
        put(Conversation.TOPSYNCCOMPLETED, if (chat.isTopSyncCompleted) 1 else 0)
        put(Conversation.QUEUEPOSITION, chat.queuePosition)
        put(Conversation.QUEUESTARTTIME, chat.queueStartTime)
        put(Conversation.QUEUEENDTIME, chat.queueEndTime)
        put(Conversation.TIMERSTARTTIME, chat.timerStartTime)
        put(Conversation.TIMERENDTIME, chat.timerEndTime)
        put(Conversation.WAITINGTIMERSTARTTIME, chat.waitingTimerStartTime)
        put(Conversation.LASTMSGTIME, chat.lastmsgtime)
    }

    private fun chatOf(cursor: Cursor): SalesIQChat {
        // str gives null both for a column the cursor lacks and for an SQL NULL, so optional
        // fields stay null.
        fun str(column: String): String? = cursor.getColumnIndex(column).takeIf { it >= 0 && !cursor.isNull(it) }?.let { cursor.getString(it) }
        // long gives 0 for a column the cursor lacks, so a row still becomes a chat when a column
        // is missing.
        fun long(column: String): Long = cursor.getColumnIndex(column).takeIf { it >= 0 }?.let { cursor.getLong(it) } ?: 0L
        // STATUS is stored as a number and narrowed to Int here for the constructor.
        return SalesIQChat(str(Conversation.CONVID), str(Conversation.CHATID), str(Conversation.VISITORID), long(Conversation.CREATEDTIME), long(Conversation.STATUS).toInt()).apply {
            // pkid is the row's _ID read as text; syncConversation copies it onto the chat it
            // saved.
            pkid = str(BaseColumns._ID)
            visitid = str(Conversation.VISITID)
            rchatid = str(Conversation.RCHATID)
            deptid = str(Conversation.DEPTID)
            departmentName = str(Conversation.DEPTNAME)
            question = str(Conversation.QUESTION)
            draft = str(Conversation.DRAFT)
            attenderid = str(Conversation.ATTENDERID)
            attenderName = str(Conversation.ATTENDER)
            attenderEmail = str(Conversation.ATTENDEREMAIL)
            attenderImgkey = str(Conversation.ATTENDERIMGKEY)
            isBotAttender = long(Conversation.ISBOTATTENDER) == 1L
            isTriggeredChat = long(Conversation.ISTRIGGEREDCHAT) == 1L
            isTopSyncCompleted = long(Conversation.TOPSYNCCOMPLETED) == 1L
            queuePosition = long(Conversation.QUEUEPOSITION).toInt()
            queueStartTime = long(Conversation.QUEUESTARTTIME)
            queueEndTime = long(Conversation.QUEUEENDTIME)
            timerStartTime = long(Conversation.TIMERSTARTTIME)
            timerEndTime = long(Conversation.TIMERENDTIME)
            waitingTimerStartTime = long(Conversation.WAITINGTIMERSTARTTIME)
            lastmsgtime = long(Conversation.LASTMSGTIME)
        }
    }

    /** Stores [message], replacing the stored message with the same chat id and unique id. */
    @JvmStatic
    fun saveMessage(message: Message): Boolean =
        resolver()?.insert(Messages.CONTENT_URI, messageValues(message)) != null

    /** Stores every message of [messages] (each replacing its stored copy); returns how many were stored. */
    @JvmStatic
    fun saveMessages(messages: List<Message>): Int {
        val resolver = resolver() ?: return 0
        // An empty list returns 0 without calling bulkInsert.
        if (messages.isEmpty()) return 0
        // One bulkInsert carries the whole list, and the result is the count the provider reports.
        return resolver.bulkInsert(Messages.CONTENT_URI, messages.map { messageValues(it) }.toTypedArray())
    }

    /** The stored messages of the chat [chatId], oldest first (by sort time, then by when they were stored). */
    @JvmStatic
    fun getMessages(chatId: String?): List<Message> {
        chatId ?: return emptyList()
        // Only MESSAGE is projected, because its JSON holds the whole message. Rows whose JSON
        // fails to parse are dropped by mapNotNull.
        val cursor = resolver()?.query(
            Messages.CONTENT_URI, arrayOf(Messages.MESSAGE), "${Messages.CHATID}=?", arrayOf(chatId),
            "${Messages.SORTTIME} ASC, ${BaseColumns._ID} ASC"
        ) ?: return emptyList()
        return cursor.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.mapNotNull { messageOf(it) }.toList() }
    }

    /** The stored message [uniqueId] of the chat [chatId], or null. */
    @JvmStatic
    fun getMessage(chatId: String?, uniqueId: String?): Message? {
        // Both ids are required, because message rows are keyed by the pair of chat id and unique
        // id.
        if (chatId == null || uniqueId == null) return null
        val cursor = resolver()?.query(
            Messages.CONTENT_URI, arrayOf(Messages.MESSAGE),
            "${Messages.CHATID}=? AND ${Messages.UNIQUEID}=?", arrayOf(chatId, uniqueId), null
        ) ?: return null
        return cursor.use { if (it.moveToFirst()) messageOf(it.getString(0)) else null }
    }

    /** Deletes the message [uniqueId] of the chat [chatId]; returns the number of rows deleted. */
    @JvmStatic
    fun deleteMessage(chatId: String?, uniqueId: String?): Int {
        if (chatId == null || uniqueId == null) return 0
        return resolver()?.delete(Messages.CONTENT_URI, "${Messages.CHATID}=? AND ${Messages.UNIQUEID}=?", arrayOf(chatId, uniqueId)) ?: 0
    }

    /** Deletes every message of the chat [chatId]; returns the number of rows deleted. */
    @JvmStatic
    fun deleteMessages(chatId: String?): Int {
        chatId ?: return 0
        return resolver()?.delete(Messages.CONTENT_URI, "${Messages.CHATID}=?", arrayOf(chatId)) ?: 0
    }

    private fun messageValues(message: Message) = ContentValues().apply {
        put(Messages.CHATID, message.chatId)
        put(Messages.CONVID, message.conversationId)
        put(Messages.UNIQUEID, message.uniqueID)
        put(Messages.MSGID, message.id)
        // Enum names, not ordinals, are stored, so reordering the enum constants does not change
        // stored values.
        put(Messages.MSGTYPE, message.messageType.name)
        put(Messages.STATUS, message.status.name)
        put(Messages.SERVERTIME, message.serverTime)
        put(Messages.CLIENTTIME, message.clientTime)
        put(Messages.SORTTIME, message.sortTime)
        // getMessages and getMessage rebuild a message from this JSON alone, never from the
        // columns above.
        put(Messages.MESSAGE, gson.toJson(message))
    }

    private fun messageOf(json: String): Message? =
        try {
            gson.fromJson(json, Message::class.java)
        } catch (e: JsonParseException) {
            null
        }
}
