/*
 * Starts the stub ChatServer on construction, points the library's server_url preference at it and
 * records every local broadcast with the StoreSync action. Helpers create chats on the server and
 * copy them into the local store through StoreSync.applyChat. The companion's idle and waitFor run
 * the Robolectric main looper so that posted work and broadcasts are delivered. Each test closes
 * the instance, which stops the server and the library's live connection.
 */
package network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.utils.MobilistenUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ChatServer

/** Test support: the chat-server replacement started in-process, with the app pointed at it. */
class TestServer(config: String = "{}") : AutoCloseable {

    val server: ChatServer = ChatServer.start(config)
    val store get() = server.store
    /**
     * Filled on the main looper as broadcasts are delivered; run idle before reading it, as
     * refreshedChids does.
     */
    val broadcasts = mutableListOf<Intent>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            broadcasts.add(intent)
        }
    }

    init {
        pointAt(server.url)
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
            .registerReceiver(receiver, IntentFilter(StoreSync.ACTION))
    }

    /** A local chat the server already knows: started on the server with [question], stored locally. */
    fun startedChat(question: String = "Hello?"): SalesIQChat {
        // nanoTime keeps the ids distinct across calls; data!! fails the test if the start request
        // failed.
        val started = requests.ChatApi.startConversation("chid-" + System.nanoTime(), "conv-" + System.nanoTime(), question, "d1", "Sales", null).data!!
        return StoreSync.applyChat(started.chat)
    }

    /** A chat the server holds with [question], accepted by the operator Ann (who then said each of [replies]), stored locally. */
    fun acceptedChat(question: String = "Hello?", replies: List<String> = emptyList()): SalesIQChat {
        val chat = startedChat(question)
        // The server keys chats by visitor id; the chat is reloaded at the end so the local copy
        // carries the acceptance and replies.
        store.accept(chat.visitorid, "op1", "Ann", "ann@example.com")
        replies.forEach { store.reply(chat.visitorid, it) }
        return storeChat(chat.visitorid)
    }

    fun refreshedChids(): List<String?> {
        idle()
        // Keeps only broadcasts whose message extra is refreshchat and returns their chid extras
        // in delivery order.
        return broadcasts.filter { it.getStringExtra("message") == "refreshchat" }.map { it.getStringExtra("chid") }
    }

    /** The server's chat [id], stored locally. */
    fun storeChat(id: String?): SalesIQChat = StoreSync.applyChat(Gson().fromJson(store.chat(id).get("chat"), RemoteChat::class.java))

    /** Stops the server and then the library's live connection to it. */
    override fun close() {
        server.stop()
        // Each thread named siq-wms is interrupted and joined for up to 5 s, then the status is
        // reset to DISCONNECTED for the next test.
        Thread.getAllStackTraces().keys.filter { it.name == "siq-wms" }.forEach { it.interrupt(); it.join(5000) }
        LiveChatAdapter.setConnectionStatus(LiveChatAdapter.Status.DISCONNECTED)
    }

    companion object {
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** Points the library at [url] (its "server_url" preference). */
        fun pointAt(url: String?) = MobilistenUtil.SharedPreferences.getPreferences().edit().putString("server_url", url).commit()

        /**
         * Blocks the calling thread until the job completes, so state changed by a request can be
         * asserted right after it.
         */
        fun Job.await() = runBlocking { join() }

        /** Polls [condition] (on this thread, running main-looper work) for up to [millis]. */
        fun waitFor(millis: Long = 15000, condition: () -> Boolean): Boolean {
            val deadline = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < deadline) {
                idle()
                if (condition()) return true
                Thread.sleep(20)
            }
            // One last check after the deadline, so a condition that becomes true during the final
            // sleep still counts.
            return condition()
        }

        fun storedChat(chid: String?) = CursorUtility.getChat(chid)
    }
}
