/*
 * Tests that ArticlesFragment lists only the article messages of its chat, newest first, and shows
 * its empty state when there are none. Messages are saved straight into the store. show then hosts
 * the fragment and waits until either the list or the empty state becomes visible.
 */
package com.zoho.livechat.android.ui.fragments

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArticlesFragmentTest {

    /**
     * Builds a sent message with a fixed conversation and visitor, leaving every other field at
     * its default.
     */
    private fun message(id: String, chatId: String, type: Message.Type, content: String, time: Long) = Message(
        conversationId = "conv", visitorId = "v", chatId = chatId, messageType = type,
        status = Message.Status.Sent, id = id, content = content, time = time,
    )

    private fun show(chatId: String): View {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ArticlesFragment().apply { arguments = Bundle().apply { putString("chid", chatId) } }
        // commitNow creates the view at once, so it can be looked up below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val deadline = System.currentTimeMillis() + 5000
        val list = fragment.requireView().findViewById<ListView>(R.id.siq_articles_list)!!
        val empty = fragment.requireView().findViewById<View>(R.id.siq_articles_emptystate)!!
        // Loading finishes asynchronously, so the loop sleeps 20 ms and drains the main looper
        // until one view is visible or 5 seconds pass. On timeout it returns anyway and the
        // assertions report what is shown.
        while (list.visibility != View.VISIBLE && empty.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return fragment.requireView()
    }

    @Test
    fun listsOnlyTheChatsArticlesNewestFirst() {
        CursorUtility.saveMessage(message("1", "chat-a", Message.Type.Article, "Reset your password", 1000L))
        CursorUtility.saveMessage(message("2", "chat-a", Message.Type.Text, "Hello", 2000L))
        CursorUtility.saveMessage(message("3", "chat-a", Message.Type.Article, "Billing FAQ", 3000L))
        CursorUtility.saveMessage(message("4", "chat-b", Message.Type.Article, "Other chat", 4000L))

        val list = show("chat-a").findViewById<ListView>(R.id.siq_articles_list)!!
        // Each item's toString is compared with an article title.
        val titles = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // Of the four messages, only ids 3 and 1 are articles in chat-a, and time 3000 puts
        // Billing FAQ before Reset your password.
        assertEquals(listOf("Billing FAQ", "Reset your password"), titles)
    }

    @Test
    fun aChatWithoutArticlesShowsTheEmptyState() {
        CursorUtility.saveMessage(message("1", "chat-c", Message.Type.Text, "Hello", 1000L))
        val view = show("chat-c")
        assertEquals(View.VISIBLE, view.findViewById<TextView>(R.id.siq_articles_emptystate)!!.visibility)
        assertEquals(View.GONE, view.findViewById<ListView>(R.id.siq_articles_list)!!.visibility)
    }
}
