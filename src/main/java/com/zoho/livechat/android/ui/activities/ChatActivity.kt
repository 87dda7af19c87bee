/*
 * Hosts one ChatFragment in siq_chat_container, built from a copy of the launching intent's
 * extras, and sends Back through a single callback. A first creation and every new intent run
 * showChat. A new intent first empties the back stack, so overlays of the old chat go with it.
 * Back pops an overlay if there is one; otherwise it asks the LiveChatFragment in the container
 * and finishes only when the fragment does not keep the Back.
 */
package com.zoho.livechat.android.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.ui.fragments.LiveChatFragment

/**
 * The chat screen: hosts ChatFragment under the theme's action bar, with siq_articles_framelayout
 * over it for the articles and the image viewer. The intent's extras (chid, convID, question,
 * department_id, department_name, acknowledgement_key, is_triggered_chat, initiate_trigger_api,
 * should_reopen_chat, unreadCount, ...) become the fragment's arguments.
 */
class ChatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.siq_activity_chat)
        // Registered with the activity as lifecycle owner, so the callback is active only while
        // the activity is started and is removed on destroy.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBack()
            }
        })
        // After a re-creation the fragment manager brings the fragment back by itself.
        if (savedInstanceState == null) {
            showChat(intent)
        }
    }

    // launchMode singleTask: a chat opened while this screen is up replaces the one shown.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls see the new chat's extras instead of the first
        // launch's.
        setIntent(intent)
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once, so articles or an
        // image viewer opened for the previous chat do not stay over the new one.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        showChat(intent)
    }

    /** The bar the theme gives the screen (the action bar's Toolbar). */
    fun getToolbar(): Toolbar? = findViewById(androidx.appcompat.R.id.action_bar)

    private fun showChat(intent: Intent?) {
        // The fragment gets a copy of the extras, not the intent's own bundle; no intent or no
        // extras gives empty arguments.
        val arguments = intent?.extras?.let { Bundle(it) } ?: Bundle()
        // replace removes the previous ChatFragment, and the transaction is not added to the back
        // stack, so Back never returns to an earlier chat.
        supportFragmentManager.beginTransaction()
            .replace(R.id.siq_chat_container, ChatFragment::class.java, arguments, CHAT_FRAGMENT_TAG)
            .commit()
    }

    /**
     * A screen over the chat (articles, image viewer) closes first. Otherwise the chat hears of it
     * (onBackPressed) and, unless it keeps the Back for itself, the screen closes.
     */
    private fun onBack() {
        val fragments = supportFragmentManager
        if (fragments.backStackEntryCount > 0) {
            // popBackStack is asynchronous, so the overlay leaves on a later frame, not before
            // this returns.
            fragments.popBackStack()
            return
        }
        // as? gives null when the container holds no LiveChatFragment. Then chat?.onBackPressed()
        // is null, not true, and the screen finishes.
        val chat = fragments.findFragmentById(R.id.siq_chat_container) as? LiveChatFragment
        if (chat?.onBackPressed() != true) {
            finish()
        }
    }

    private companion object {
        const val CHAT_FRAGMENT_TAG = "ChatFragment"
    }
}
