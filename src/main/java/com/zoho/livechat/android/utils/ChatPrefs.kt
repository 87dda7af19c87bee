package com.zoho.livechat.android.utils

import android.net.Uri
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import preferences.PreferenceUtil

/** Chat-screen state kept in the library's preferences file, so it survives the screen going away. */
object ChatPrefs {

    private fun preferences() = MobilistenUtil.SharedPreferences.getPreferences()

    /** The photo the camera app is writing (set before the camera opens, read when it returns). */
    @JvmStatic
    var pendingFileUri: Uri?
        get() = preferences().getString(PreferenceKey.PendingFileUri.key, null)?.let { Uri.parse(it) }
        set(value) = PreferenceUtil.putValue(preferences(), PreferenceKey.PendingFileUri, value?.toString())

    /** Whether a pre-chat form was answered and its chat still has to be started. */
    @JvmStatic
    fun isFormPending(): Boolean = preferences().getBoolean(PreferenceKey.FormPending.key, false)

    @JvmStatic
    fun setFormPending(pending: Boolean) = PreferenceUtil.putValue(preferences(), PreferenceKey.FormPending, pending)

    /** Whether the configuration lets visitors edit sent messages and reply to messages ("edit_reply_enabled"). */
    @JvmStatic
    fun isEnableEditAndReplyMessage(): Boolean = preferences().getBoolean(PreferenceKey.EditAndReplyEnabled.key, false)
}
