/*
 * Shared helpers for chat-screen tests. serve starts a TestServer with a base configuration and
 * fetches it, and open launches ChatActivity through Robolectric and waits for its message list.
 * The layout helpers measure that list at a fixed size so its rows and texts can be read. Callers
 * close the returned server.
 */
package network

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ui.activities.ChatActivity
import fu.ChatStartupThread
import network.TestServer.Companion.waitFor
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** Test support for the chat screen: the server replacement configured for it, ChatActivity opened on it, its message list. */
object ChatScreen {

    /**
     * The server replacement serving what every chat-screen test needs (the app, its embed and chat on,
     * consent off) and [keys] (a key given again takes its last value); the configuration is fetched as the
     * host's start does.
     */
    fun serve(vararg keys: String): TestServer {
        // Each entry is a JSON member; with the key "\"a\": 1" the text becomes {"app_enabled":
        // true,…,"chat_consent_config": 0,"a": 1}.
        val base = listOf("\"app_enabled\": true", "\"embed_allowed\": true", "\"embed_status\": true", "\"chat_enabled\": true", "\"chat_consent_config\": 0")
        val server = TestServer((base + keys).joinToString(",", "{", "}"))
        // Fails the test here if the fetch fails, not later inside the activity.
        assertTrue(ChatStartupThread.fetchConfiguration())
        return server
    }

    /** ChatActivity opened with [extras] (strings or booleans), once its message list has its adapter. */
    fun open(vararg extras: Pair<String, Any?>): ActivityController<ChatActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
        // Anything other than a Boolean must be a String or null; any other type fails the cast.
        extras.forEach { (key, value) -> if (value is Boolean) intent.putExtra(key, value) else intent.putExtra(key, value as String?) }
        return open(intent)
    }

    fun open(intent: Intent): ActivityController<ChatActivity> {
        val controller = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        // The adapter may be attached after setup returns; waitFor runs main-looper work until it
        // appears or 15 s pass.
        assertTrue(waitFor { messageList(controller.get()).adapter != null })
        return controller
    }

    fun messageList(activity: Activity): RecyclerView = activity.findViewById(R.id.siq_chatmessagesrecylerview)

    /** The message list laid out now, 1080 pixels wide and [height] high. */
    fun laidOut(activity: Activity, height: Int = 1920): RecyclerView = messageList(activity).apply {
        // EXACTLY specs force the given size whatever the list's layout params are, so the list
        // binds rows for a viewport 1080 wide and height high.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, height)
    }

    /** The rows the message list lays out now (newest first). */
    fun rows(activity: Activity, height: Int = 1920): List<View> = laidOut(activity, height).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /** The non-blank texts of [view] and the views in it, leaving out what is not visible. */
    fun texts(view: View): List<String> = when {
        // Visibility is checked at every level of the walk, so a hidden parent drops its whole
        // subtree.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
