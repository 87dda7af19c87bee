/*
 * Tests ChatActivity's layout, how it hands intent extras to its chat fragment, and how it routes
 * back presses. launch swaps the activity's fragment factory so that the fragment created under
 * ChatFragment's class name is a RecordingChat. RecordingChat counts back presses and answers each
 * one with keepBack.
 */
package com.zoho.livechat.android.ui.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    /** Stands in for ChatFragment (another issue's class) so only the activity is under test. */
    class RecordingChat : LiveChatFragment() {
        /**
         * When true, onBackPressed reports the press as handled.
         */
        var keepBack = false
        /**
         * Counts calls so a test can tell whether the activity consulted the chat.
         */
        var backs = 0
        override fun onBackPressed(): Boolean {
            backs++
            return keepBack
        }
    }

    private fun launch(intent: Intent): ChatActivity {
        val controller = Robolectric.buildActivity(ChatActivity::class.java, intent)
        // The factory is set on the built but not yet created activity, so it is in place when
        // setup runs onCreate and the chat fragment is made.
        controller.get().supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == ChatFragment::class.java.name) RecordingChat() else super.instantiate(classLoader, className)
        }
        return controller.setup().get()
    }

    private fun chatOf(activity: ChatActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.siq_chat_container) as RecordingChat

    @Test
    fun opensWithToolbarArticlesContainerAndTheExtrasAsChatArguments() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra("chid", "chat-9").putExtra("convID", "conv-9").putExtra("question", "Hi")
            .putExtra("is_triggered_chat", true).putExtra("unreadCount", 3)
        val activity = launch(intent)

        assertNotNull(activity.findViewById<View>(R.id.siq_articles_framelayout))
        // Setting the title through the support action bar and reading it from getToolbar shows
        // that the toolbar serves as the activity's action bar.
        activity.supportActionBar!!.title = "Support"
        assertEquals("Support", activity.getToolbar()!!.title)
        val arguments = chatOf(activity).requireArguments()
        assertEquals("chat-9", arguments.getString("chid"))
        assertEquals("conv-9", arguments.getString("convID"))
        assertEquals("Hi", arguments.getString("question"))
        assertTrue(arguments.getBoolean("is_triggered_chat"))
        assertEquals(3, arguments.getInt("unreadCount"))
    }

    @Test
    fun backClosesTheScreenOverTheChatFirstThenAsksTheChat() {
        val activity = launch(Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("chid", "c"))
        val chat = chatOf(activity)
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.siq_articles_framelayout, Fragment(), "over").addToBackStack("over").commit()
        shadowOf(Looper.getMainLooper()).idle()

        // The first back press pops the "over" entry without calling the chat, so backs stays 0.
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("over"))
        assertEquals(0, chat.backs)

        chat.keepBack = true
        // With keepBack true the chat handles the press and the activity stays open. With false,
        // the next press finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, chat.backs)
        assertFalse(activity.isFinishing)

        chat.keepBack = false
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(2, chat.backs)
        assertTrue(activity.isFinishing)
    }
}
