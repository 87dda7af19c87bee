/*
 * Tells whether the device is online and which base address the server requests use. ServerClient
 * checks the address first, then the network, and appends paths that begin with a slash.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.MobilistenUtil

/**
 * The device's connectivity and the chat server's address (preference "server_url", given by the host or
 * the test; the code holds no address of its own).
 */
object NetworkUtil {

    private const val KEY_SERVER_URL = "server_url"

    /** True while the device has a connected network. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        // Without the application context or the connectivity service, the device counts as
        // offline.
        val context = MobilistenInitProvider.applicationContext() ?: return false
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // activeNetworkInfo may be null when no network is active; that case and a disconnected
        // network both give false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** The chat server's base address without a trailing slash, or null when none is set. */
    @JvmStatic
    fun getServerUrl(): String? =
        MobilistenUtil.SharedPreferences.getPreferences().getString(KEY_SERVER_URL, null)
            ?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }
}
