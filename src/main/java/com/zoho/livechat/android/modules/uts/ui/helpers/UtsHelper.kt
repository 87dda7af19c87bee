/*
 * Keeps triggered chats that wait for the chat screen in the library's shared preferences. Each
 * WaitingChatDetails is written as Gson JSON under KEY_PREFIX plus its key, and one more entry
 * holds the acknowledgement key being answered now. Save, get and remove all build the same
 * prefixed key, so acknowledgement keys and conversation ids share one key space.
 * onSendButtonClicked links the two stores: it drops a chat's details first, then clears the
 * active key.
 */
package com.zoho.livechat.android.modules.uts.ui.helpers

import com.google.gson.Gson
import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails
import com.zoho.livechat.android.utils.MobilistenUtil
import extensions.GsonHelper

/**
 * Triggered (bot) chats that wait for the chat screen: their details, kept as JSON in the library
 * preferences under "waiting_chat_details_<key>", and the acknowledgement key of the trigger being
 * answered now.
 */
object UtsHelper {

    private const val KEY_PREFIX = "waiting_chat_details_"
    private const val KEY_ACTIVE_ACK = "active_acknowledgement_key"

    private val gson by lazy { Gson() }

    private fun prefs() = MobilistenUtil.SharedPreferences.getPreferences()

    @JvmStatic
    fun saveWaitingChatDetails(key: String, details: WaitingChatDetails) {
        // apply() changes the in-memory preferences at once and writes to disk in the background,
        // so a following get already sees the new value.
        prefs().edit().putString(KEY_PREFIX + key, gson.toJson(details)).apply()
    }

    /** The waiting chat kept under [key] (an acknowledgement key or conversation id), or null. */
    @JvmStatic
    fun getWaitingChatDetails(key: String?): WaitingChatDetails? {
        key ?: return null
        return GsonHelper.fromJson(gson, prefs().getString(KEY_PREFIX + key, null), WaitingChatDetails::class.java)
    }

    @JvmStatic
    fun removeWaitingChatDetails(key: String?) {
        key ?: return
        prefs().edit().remove(KEY_PREFIX + key).apply()
    }

    @JvmStatic
    fun getActiveAcknowledgementKey(): String? = prefs().getString(KEY_ACTIVE_ACK, null)

    /** Sets (or with null clears) the acknowledgement key of the trigger being answered. */
    @JvmStatic
    fun setActiveAcknowledgementKey(key: String?) {
        val editor = prefs().edit()
        if (key == null) editor.remove(KEY_ACTIVE_ACK) else editor.putString(KEY_ACTIVE_ACK, key)
        editor.apply()
    }

    /**
     * The visitor sent a message in the chat [conversationId]: it no longer waits for its bot, so its
     * waiting details are dropped, and its key stops being the active trigger.
     */
    @JvmStatic
    fun onSendButtonClicked(conversationId: String?) {
        conversationId ?: return
        // A chat with no waiting details returns here, so the active key is left alone even if it
        // equals this id.
        if (getWaitingChatDetails(conversationId) == null) return
        removeWaitingChatDetails(conversationId)
        // The key is cleared only when it is this very chat, so another trigger being answered
        // stays active.
        if (getActiveAcknowledgementKey() == conversationId) setActiveAcknowledgementKey(null)
    }
}
