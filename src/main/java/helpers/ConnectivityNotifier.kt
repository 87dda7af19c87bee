/*
 * A volatile flag turns repeated reports into one broadcast per change: offline, offline, online
 * sends one broadcast with "connected" false, then one with true.
 */
package helpers

import com.zoho.livechat.android.messaging.wms.common.WmsUtil
import network.NetworkUtil
import network.StoreSync

/**
 * Tells the chat screen when the live connection is lost and back: one "receivelivechat" broadcast with
 * message "networkstatus" (extras "connected" and "network", whether the device has a network) per change,
 * however often the loss is reported. Reporting a loss also tries to reconnect.
 */
object ConnectivityNotifier {

    @Volatile
    private var offlineNotified = false

    @JvmStatic
    fun notifyOffline() {
        // A reconnect is asked for on every report, before the duplicate check.
        WmsUtil.connect()
        if (offlineNotified) return
        offlineNotified = true
        StoreSync.broadcast("networkstatus", mapOf("connected" to false, "network" to NetworkUtil.isNetworkAvailable()))
    }

    /** The connection is up again (WmsUtil): the screen hears it once after a reported loss. */
    @JvmStatic
    fun notifyOnline() {
        // Without a reported loss nothing is sent, so a first connection stays silent.
        if (!offlineNotified) return
        offlineNotified = false
        StoreSync.broadcast("networkstatus", mapOf("connected" to true, "network" to true))
    }
}
