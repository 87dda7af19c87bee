/*
 * Gives the device time and a server-corrected time whose offset is read from the library's
 * preferences on every call.
 */
package helpers

import com.zoho.livechat.android.utils.MobilistenUtil

object TimeUtils {

    /** Preference key of the difference between the server's clock and the device's, in ms. */
    private const val KEY_SERVER_TIME_OFFSET = "server_time_offset"

    @JvmStatic
    fun getCurrentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * The time on the server's clock: the device time corrected by the offset last seen in a server
     * answer; the device time when none was seen.
     */
    @JvmStatic
    fun getServerTime(): Long {
        // When the preferences cannot be read the offset is 0; a device time of 1,000,000 with an
        // offset of -2,500 gives 997,500.
        val offset = runCatching { MobilistenUtil.SharedPreferences.getPreferences().getLong(KEY_SERVER_TIME_OFFSET, 0L) }
            .getOrDefault(0L)
        return getCurrentTimeMillis() + offset
    }
}
