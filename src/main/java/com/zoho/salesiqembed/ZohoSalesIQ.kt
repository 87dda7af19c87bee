/*
 * Holds the host app's listeners in volatile fields, so they can be set on one thread and read on
 * another. It keeps the chat title in the library preferences and picks a live activity for UI
 * work. The title calls throw when the library is not initialised, because the preferences
 * accessor does.
 */
package com.zoho.salesiqembed

import android.app.Activity
import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.utils.MobilistenUtil
import extensions.CommonUtil
import lifecycle.ActivityTracker

/** The public SalesIQ facade: the host app's chat settings and listeners. */
object ZohoSalesIQ {

    /** Told of chat events (e.g. "CHATVIEW_CLOSE"); set by the host app. */
    fun interface ChatListener {
        fun handleEvent(event: String, chat: VisitorChat?)
    }

    /** Told the number of unread messages when it changes; set by the host app. */
    fun interface BadgeListener {
        fun onBadgeChange(count: Int)
    }

    @Volatile
    private var badgeListener: BadgeListener? = null

    @JvmStatic
    fun setBadgeListener(listener: BadgeListener?) {
        badgeListener = listener
    }

    @JvmStatic
    fun getBadgeListener(): BadgeListener? = badgeListener

    object Chat {

        private const val KEY_CHAT_TITLE = "chat_title"

        @Volatile
        private var listener: ChatListener? = null

        /** The title the host app set for the chat window (kept in the library preferences), or null. */
        @JvmStatic
        fun getTitle(): String? = MobilistenUtil.SharedPreferences.getPreferences().getString(KEY_CHAT_TITLE, null)

        @JvmStatic
        fun setTitle(title: String?) {
            val editor = MobilistenUtil.SharedPreferences.getPreferences().edit()
            // A null or blank title removes the key, so getTitle returns null rather than an empty
            // string; apply writes in the background.
            if (title.isNullOrBlank()) editor.remove(KEY_CHAT_TITLE) else editor.putString(KEY_CHAT_TITLE, title)
            editor.apply()
        }

        @JvmStatic
        fun setListener(listener: ChatListener?) {
            this.listener = listener
        }

        @JvmStatic
        fun getListener(): ChatListener? = listener
    }

    object ActivityResolver {

        /** [activity] while it is alive, else the host app's current activity (ActivityTracker), else null. */
        @JvmStatic
        fun resolve(activity: Activity?): Activity? {
            // A dead caller activity falls back to the tracked current one, which is checked too,
            // so the result is either alive or null.
            if (CommonUtil.isActivityAlive(activity)) return activity
            return ActivityTracker.getCurrentActivity()?.takeIf { CommonUtil.isActivityAlive(it) }
        }
    }
}
