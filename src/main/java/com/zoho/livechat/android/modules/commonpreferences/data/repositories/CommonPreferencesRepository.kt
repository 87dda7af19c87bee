/*
 * Wraps the preferences file behind PreferenceKey. It fetches the file on every call through the
 * constructor's supplier, so another file can be passed in.
 */
package com.zoho.livechat.android.modules.commonpreferences.data.repositories

import android.content.SharedPreferences
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.utils.MobilistenUtil
import preferences.PreferenceUtil

/** Reads and writes [PreferenceKey] values in the library's preferences file. */
class CommonPreferencesRepository(
    private val preferences: () -> SharedPreferences = { MobilistenUtil.SharedPreferences.getPreferences() }
) {

    // Returns null when the key is absent.
    fun getString(key: PreferenceKey): String? = preferences().getString(key.key, null)

    // The write is delegated to PreferenceUtil.putValue, which gets the key enum itself.
    fun putValue(key: PreferenceKey, value: Any?) = PreferenceUtil.putValue(preferences(), key, value)
}
