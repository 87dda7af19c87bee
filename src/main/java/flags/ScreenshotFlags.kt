/*
 * Combines a flag the host sets with the current window's FLAG_SECURE; the setter only changes the
 * host flag, so setting false never unblocks a secure window.
 */
package flags

import android.view.WindowManager
import lifecycle.ActivityTracker

/** Whether screenshots may be taken for the chat. */
object ScreenshotFlags {

    /**
     * Volatile, so a value set on one thread is seen by the getter on another.
     */
    @Volatile
    private var blockedByApp = false

    /**
     * True when the host app blocked screenshots (set to true), or when the current activity's window
     * is secure (FLAG_SECURE), since such a window cannot be captured.
     */
    @JvmStatic
    var isBlocked: Boolean
        get() {
            if (blockedByApp) return true
            // With no current activity or window, the answer rests on the host flag alone.
            val flags = ActivityTracker.getCurrentActivity()?.window?.attributes?.flags ?: return false
            return flags and WindowManager.LayoutParams.FLAG_SECURE != 0
        }
        set(value) {
            blockedByApp = value
        }
}
