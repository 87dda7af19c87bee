/*
 * Schedules one Runnable on a main-looper Handler at construction; cancel removes just that
 * Runnable and has no effect after it has run.
 */
package viewholders

import android.os.Handler
import android.os.Looper

/**
 * An action of the chat screen that runs on the main thread after [delayMillis], unless it is
 * cancelled first (the screen cancels it when it pauses). It is scheduled when created.
 */
class ChatActionsHelper(delayMillis: Long, private val action: Runnable) {
    private val handler = Handler(Looper.getMainLooper())

    init {
        // A negative delay becomes zero.
        handler.postDelayed(action, delayMillis.coerceAtLeast(0L))
    }

    fun cancel() {
        handler.removeCallbacks(action)
    }
}
