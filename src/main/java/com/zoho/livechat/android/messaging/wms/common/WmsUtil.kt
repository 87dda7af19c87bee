/*
 * Runs one daemon thread per connection that keeps asking the server for events. It sets the
 * shared status in LiveChatAdapter and, through a shared lock, wakes callers blocked in
 * waitForConnection. The first successful answer of a connection marks it connected, calls
 * ConnectivityNotifier.notifyOnline and launches the queued tasks; later answers only apply
 * events. A failure marks it disconnected and retries after a second, keeping the event cursor. A
 * thread that is no longer the current loop stops at its next check.
 */
package com.zoho.livechat.android.messaging.wms.common

import com.google.gson.JsonObject
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import helpers.ConnectivityNotifier
import kotlinx.coroutines.launch
import network.NetworkUtil
import network.RemoteChat
import network.RemoteMessage
import network.ServerClient
import network.StoreSync
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The live connection to the chat server: a long poll of GET /events on a background thread. While it
 * answers, LiveChatAdapter reports CONNECTED and [getCurrentSession] the session id (kept in preference
 * "sid"). Each event (an operator accepted, a message, the queue position, the chat ended or missed)
 * updates the local store (a proactive chat, status 7, is also kept as preference "proactive_chid") and sends the
 * chat screen "refreshchat" with the chid. Tasks enqueued while
 * disconnected run once connected.
 */
object WmsUtil {

    /**
     * Every poll after the first asks for this wait. The read timeout is 10 s longer, so a held
     * request normally ends before the read gives up.
     */
    private const val POLL_WAIT_MS = 20_000L
    private const val POLL_READ_TIMEOUT_MS = 30_000
    private const val CONNECT_WAIT_MS = 5_000L
    private const val RETRY_MS = 1_000L

    private val pending = ConcurrentLinkedQueue<Runnable>()
    /**
     * Guards starting the thread and status changes, and is the monitor that waitForConnection
     * waits on.
     */
    private val lock = Object()

    @Volatile
    private var loop: Thread? = null

    @Volatile
    private var session: String? = null

    @Volatile
    private var initialized = false

    /** Prepares the connection once (the server address is set) and opens it. */
    @JvmStatic
    fun initialize() {
        synchronized(lock) {
            // Without a server address nothing is marked, so a later call tries again.
            if (!initialized && NetworkUtil.getServerUrl() != null) {
                initialized = true
            }
        }
        if (initialized) connect()
    }

    /** Opens the connection unless it is open or being opened. */
    @JvmStatic
    fun connect() {
        synchronized(lock) {
            // A live thread means a connection is open or being opened. A finished thread is
            // replaced.
            if (loop?.isAlive == true) return
            if (NetworkUtil.getServerUrl() == null) return
            LiveChatAdapter.setConnectionStatus(LiveChatAdapter.Status.CONNECTING)
            // Inside the runnable, Thread.currentThread() is the new thread itself, and poll
            // compares it with loop to learn whether it is still current. Being a daemon, the
            // thread does not keep the process alive.
            val thread = Thread({ poll(Thread.currentThread()) }, "siq-wms").apply { isDaemon = true }
            loop = thread
            thread.start()
        }
    }

    /** Opens the connection if needed and waits a few seconds for it; true once connected. */
    @JvmStatic
    fun waitForConnection(): Boolean {
        if (LiveChatAdapter.getConnectionStatus() == LiveChatAdapter.Status.CONNECTED) return true
        connect()
        val deadline = System.currentTimeMillis() + CONNECT_WAIT_MS
        synchronized(lock) {
            // Re-checks after each wake, since notifyAll also fires for DISCONNECTED and
            // CONNECTING. With no thread ever started, it does not wait at all. Example: a
            // connection made after 1.2 s returns true then; a server that keeps failing gives
            // false after 5 s.
            while (LiveChatAdapter.getConnectionStatus() != LiveChatAdapter.Status.CONNECTED && loop != null) {
                val left = deadline - System.currentTimeMillis()
                if (left <= 0) break
                lock.wait(left)
            }
        }
        return LiveChatAdapter.getConnectionStatus() == LiveChatAdapter.Status.CONNECTED
    }

    /** The live session id while connected, else null. */
    @JvmStatic
    fun getCurrentSession(): String? =
        session.takeIf { LiveChatAdapter.getConnectionStatus() == LiveChatAdapter.Status.CONNECTED }

    /** Runs [task] in the background once connected (at once when connected now). */
    @JvmStatic
    fun enqueue(task: Runnable) {
        pending.add(task)
        // When connected now, the task is launched at once. Otherwise the first successful poll
        // drains the queue.
        if (LiveChatAdapter.getConnectionStatus() == LiveChatAdapter.Status.CONNECTED) {
            drain()
        } else {
            connect()
        }
    }

    private fun drain() {
        while (true) {
            // Each task gets its own coroutine, so a slow task does not hold up the next. A
            // RuntimeException is only logged.
            val task = pending.poll() ?: return
            MobilistenCoroutine.applicationScope.launch {
                try {
                    task.run()
                } catch (e: RuntimeException) {
                    LiveChatUtil.log(e)
                }
            }
        }
    }

    private fun setStatus(status: LiveChatAdapter.Status) {
        synchronized(lock) {
            LiveChatAdapter.setConnectionStatus(status)
            lock.notifyAll()
        }
    }

    private fun poll(self: Thread) {
        var since = 0L
        var first = true
        while (loop === self && !self.isInterrupted) {
            val avuid = LiveChatUtil.getAVUID()
            // The first poll of each connection asks for no wait, so the status turns CONNECTED as
            // soon as the server answers.
            val wait = if (first) 0L else POLL_WAIT_MS
            val result = ServerClient.call(
                "GET",
                "/events" + ServerClient.query("avuid" to avuid, "since" to since, "wait" to wait),
                readTimeout = POLL_READ_TIMEOUT_MS,
            )
            // If the thread was replaced while the request ran, it stops without touching shared
            // state.
            if (loop !== self) return
            val answer = result.data
            if (answer == null) {
                session = null
                setStatus(LiveChatAdapter.Status.DISCONNECTED)
                // The cursor in since is kept, so after reconnecting the events resume where they
                // stopped.
                first = true
                try {
                    Thread.sleep(RETRY_MS)
                } catch (e: InterruptedException) {
                    // When interrupted, the thread ends and the status stays DISCONNECTED.
                    return
                }
                if (loop === self) setStatus(LiveChatAdapter.Status.CONNECTING)
                continue
            }
            first = false
            answer.get("avuid")?.takeUnless { it.isJsonNull }?.asString?.let { StoreSync.rememberVisitor(it) }
            // The session id is written only when it changes, and with commit, so the preference
            // holds it before any events are applied.
            answer.get("session_id")?.takeUnless { it.isJsonNull }?.asString?.let { sid ->
                if (sid != session) {
                    session = sid
                    MobilistenUtil.SharedPreferences.getPreferences().edit().putString(StoreSync.KEY_SID, sid).commit()
                }
            }
            // Runs only on the transition into CONNECTED. The status is set first, so the tasks
            // drained next see a connected state.
            if (LiveChatAdapter.getConnectionStatus() != LiveChatAdapter.Status.CONNECTED) {
                setStatus(LiveChatAdapter.Status.CONNECTED)
                ConnectivityNotifier.notifyOnline()
                drain()
            }
            // Events apply in order. Entries that are not objects are skipped.
            answer.getAsJsonArray("events")?.forEach { event ->
                if (event.isJsonObject) apply(event.asJsonObject)
            }
            since = answer.get("next")?.asLong ?: since
        }
    }

    /** One event of the server: the chat's new state (and message) into the store, then the refresh. */
    private fun apply(event: JsonObject) {
        try {
            // An event without a chat object is ignored whole, its message included.
            val remoteChat = event.get("chat")?.takeIf { it.isJsonObject }?.let { ServerClient.gson.fromJson(it, RemoteChat::class.java) } ?: return
            val chat = StoreSync.applyChat(remoteChat)
            val chid = chat.chid ?: return
            if (chat.status == SalesIQChat.STATUS_FORM) {
                MobilistenUtil.SharedPreferences.getPreferences().edit().putString("proactive_chid", chid).commit()
            }
            event.get("message")?.takeIf { it.isJsonObject }?.let {
                StoreSync.applyMessage(ServerClient.gson.fromJson(it, RemoteMessage::class.java), chid)
            }
            // Sent after both chat and message are stored, so the screen reloads both.
            ConversationsHelper.sendRefreshChatBroadcast(chid)
        } catch (e: RuntimeException) {
            // One bad event is logged, and the rest of the answer still applies.
            LiveChatUtil.log(e)
        }
    }
}
