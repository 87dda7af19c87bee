/*
 * Reads the server-set restriction flag from the SDK's shared preferences. Any exception thrown
 * while reading is swallowed and answered as not restricted.
 */
package com.zoho.livechat.android.modules.core.ui.helpers

import com.zoho.livechat.android.utils.MobilistenUtil

object MobilistenHelper {

    /**
     * Whether the server restricted the SDK for this app (configuration key "sdk_restricted",
     * a boolean; false when absent).
     */
    @JvmStatic
    fun isRestricted(): Boolean =
        runCatching { MobilistenUtil.SharedPreferences.getPreferences().getBoolean("sdk_restricted", false) }.getOrDefault(false)
}
