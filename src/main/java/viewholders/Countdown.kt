/*
 * Reposts one Runnable on the main-looper Handler; each step derives the time left from an end
 * time on the elapsedRealtime clock, so late steps don't pile up drift.
 */
package viewholders

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * A countdown on the main thread shared by the chat's timers. Unlike android.os.CountDownTimer it
 * takes Long.MAX_VALUE as "no end" (the end time saturates instead of overflowing), so such a
 * countdown only ticks. Ticks come every [interval] ms with the time left; at the end [onFinish]
 * runs once.
 */
internal class Countdown(
    private val millisInFuture: Long,
    private val interval: Long,
    private val onTick: (millisUntilFinished: Long) -> Unit,
    private val onFinish: () -> Unit,
) {
    private val handler = Handler(Looper.getMainLooper())
    private var stopAt = 0L
    private var running = false

    private val step = object : Runnable {
        override fun run() {
            if (!running) return
            val left = stopAt - SystemClock.elapsedRealtime()
            if (left <= 0L) {
                running = false
                onFinish()
            } else {
                onTick(left)
                // Waits at most the time left and at least 1 ms: with 2500 ms and interval 1000,
                // ticks show about 2500, 1500 and 500, then the finish comes 500 ms later.
                handler.postDelayed(this, minOf(interval.coerceAtLeast(1L), left))
            }
        }
    }

    fun start() {
        // Restarting drops any pending step first.
        cancel()
        val now = SystemClock.elapsedRealtime()
        stopAt = if (millisInFuture > Long.MAX_VALUE - now) Long.MAX_VALUE else now + millisInFuture
        running = true
        handler.post(step)
    }

    fun cancel() {
        running = false
        handler.removeCallbacks(step)
    }
}
