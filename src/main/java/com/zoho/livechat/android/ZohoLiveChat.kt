/*
 * Holds the host-facing singletons: an application manager built lazily and two nested objects
 * that write and read the visitor's email and phone in the library preferences.
 */
package com.zoho.livechat.android

import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.MobilistenUtil
import managers.ApplicationManager

/** The library's entry points for the host app. */
object ZohoLiveChat {

    internal const val KEY_VISITOR_EMAIL = "visitor_email"
    internal const val KEY_VISITOR_PHONE = "visitor_phone"

    @Volatile
    private var applicationManager: ApplicationManager? = null

    /** The manager of the host Application; null before MobilistenInitProvider has started. */
    @JvmStatic
    fun getApplicationManager(): ApplicationManager? {
        // The cached manager is reused only while it wraps the very same Application instance.
        // Otherwise a new one is built and cached in its place.
        val app = MobilistenInitProvider.application() ?: return null
        return applicationManager?.takeIf { it.application === app }
            ?: ApplicationManager(app).also { applicationManager = it }
    }

    /** What the visitor told about themselves (kept in the library preferences). */
    object VisitorDetails {

        @JvmStatic
        fun setEmail(email: String?) = put(KEY_VISITOR_EMAIL, email)

        @JvmStatic
        fun setPhone(phone: String?) = put(KEY_VISITOR_PHONE, phone)

        private fun put(key: String, value: String?) {
            val editor = MobilistenUtil.SharedPreferences.getPreferences().edit()
            // Trimming comes first, so "  x  " is stored as "x" and a blank or null value removes
            // the key instead of saving an empty string.
            val trimmed = value?.trim()
            if (trimmed.isNullOrEmpty()) editor.remove(key) else editor.putString(key, trimmed)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply()
        }
    }

    /** The visitor's details as stored by [VisitorDetails]. */
    object Visitor {

        @JvmStatic
        fun getEmail(): String? = MobilistenUtil.SharedPreferences.getPreferences().getString(KEY_VISITOR_EMAIL, null)
    }
}
