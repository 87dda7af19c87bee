package com.zoho.livechat.android.utils

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The state of the library's configuration (the server's /config answer, stored key by key in the
 * preferences by fu.ChatStartupThread).
 */
object AppConfigUtil {

    private val formConfigurationSyncing = AtomicBoolean(false)

    private fun prefs() = MobilistenUtil.SharedPreferences.getPreferences()

    /** Whether a configuration answer has been stored (every answer carries "app_enabled"). */
    @JvmStatic
    fun isConfigured(): Boolean = prefs().contains("app_enabled")

    /** The pre-chat form of the configuration (key "form"), or null when none is configured. */
    @JvmStatic
    fun getFormConfiguration(): FormUtils.Form? = FormUtils.parseForm(prefs().getString("form", null))

    /** Whether LiveChatUtil.syncFormConfiguration is fetching the configuration right now. */
    @JvmStatic
    fun isFormConfigurationSyncing(): Boolean = formConfigurationSyncing.get()

    /** Marks the start of a sync; false when one is already running. */
    internal fun beginFormConfigurationSync(): Boolean = formConfigurationSyncing.compareAndSet(false, true)

    internal fun endFormConfigurationSync() = formConfigurationSyncing.set(false)
}
