/*
 * Takes decoded server answers, finds the matching stored chat by any of its ids, merges and saves
 * chats and messages, and tells the chat screen through local broadcasts. When the server replaces
 * a local chid, applyChat also moves the chat's row and messages to the new chid. It also records
 * the first visitor id it sees.
 */
package network

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.MobilistenUtil

/**
 * Applies the chat server's answers to the local store (CursorUtility) and preferences, and sends the chat
 * screen's "receivelivechat" broadcasts other than "refreshchat" (ConversationsHelper sends that one).
 */
object StoreSync {

    /** The stored chat that [id] names as its chid, visitor chat id or conversation id. */
    @JvmStatic
    fun findChat(id: String?): SalesIQChat? {
        // Null or empty ids match nothing. Otherwise the lookup goes by chid, then by a scan of
        // all chats for the visitor chat id, then by conversation id, and the first hit wins.
        if (id.isNullOrEmpty()) return null
        return CursorUtility.getChat(id)
            ?: CursorUtility.getChats().firstOrNull { it.visitorid == id }
            ?: CursorUtility.getChatByConversationId(id)
    }

    /**
     * Stores the server's view of a chat. [localChid] names the local row when it differs from the server's
     * chat id (a "temp_chid" the server replaced): the row and its messages move to the server's chid.
     */
    @JvmStatic
    fun applyChat(remote: RemoteChat, localChid: String? = null): SalesIQChat {
        // localChid is tried first, so a row still stored under a temporary chid is found before
        // the server's ids, and no second row is made.
        val local = findChat(localChid) ?: findChat(remote.chatId) ?: findChat(remote.visitorChatId)
            ?: findChat(remote.conversationId)
        // Taken before applyTo, which overwrites chid with the server's chat id.
        val oldChid = local?.chid
        val chat = remote.applyTo(local)
        CursorUtility.syncConversation(chat)
        val newChid = chat.chid
        // For example, when the server names a "temp_chid" row "c1", its messages are copied to c1
        // and saved, and only then deleted under the old chid.
        if (oldChid != null && newChid != null && oldChid != newChid) {
            val moved = CursorUtility.getMessages(oldChid).map { it.copy(chatId = newChid) }
            CursorUtility.saveMessages(moved)
            CursorUtility.deleteMessages(oldChid)
        }
        // Called for every applied chat, but rememberVisitor keeps only the first non-empty
        // visitor id.
        rememberVisitor(remote.avuid)
        return chat
    }

    /** Keeps the visitor id the server gave (preference "avuid") when none is kept yet. */
    @JvmStatic
    fun rememberVisitor(avuid: String?) {
        if (avuid.isNullOrEmpty()) return
        val prefs = MobilistenUtil.SharedPreferences.getPreferences()
        if (prefs.getString(KEY_AVUID, null).isNullOrEmpty()) {
            // commit writes synchronously, so the id is stored when this returns; a later,
            // different avuid is ignored.
            prefs.edit().putString(KEY_AVUID, avuid).commit()
        }
    }

    /** Stores the server's message in the chat [chid] (its local chid), merged with the local copy if any. */
    @JvmStatic
    fun applyMessage(remote: RemoteMessage, chid: String): Message {
        // Looked up by localId, so the answer to a message the app sent merges into its local copy
        // instead of adding a duplicate.
        val existing = CursorUtility.getMessage(chid, remote.localId)
        val message = remote.toMessage(chid, existing)
        CursorUtility.saveMessage(message)
        CursorUtility.getChat(chid)?.let { chat ->
            if (message.serverTime > chat.lastmsgtime) {
                chat.lastmsgtime = message.serverTime
                CursorUtility.syncConversation(chat)
            }
        }
        return message
    }

    /** Marks the local message [messageId] of [chid] as failed (it can then be retried). */
    @JvmStatic
    fun markFailed(chid: String?, messageId: String?) {
        // A null id or an unknown message leaves the store unchanged.
        val message = CursorUtility.getMessage(chid, messageId) ?: return
        CursorUtility.saveMessage(message.copy(status = Message.Status.Failure))
    }

    /** A "receivelivechat" broadcast with another message (e.g. "networkstatus"). */
    @JvmStatic
    fun broadcast(message: String, extras: Map<String, Any?> = emptyMap()) {
        // Before the application exists, nothing is sent.
        val app = MobilistenInitProvider.application() ?: return
        val intent = Intent(ACTION).putExtra("message", message)
        for ((key, value) in extras) {
            // Boolean, Int and Long keep their types, null extras are dropped, and anything else
            // is sent as its toString, so 1.5 goes as "1.5".
            when (value) {
                is Boolean -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                null -> Unit
                else -> intent.putExtra(key, value.toString())
            }
        }
        // Local broadcasts reach only receivers inside this app's process.
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent)
    }

    const val ACTION = "receivelivechat"
    const val KEY_AVUID = "avuid"
    const val KEY_SID = "sid"
}
