/*
 * Wraps the shared Countdown, which does the timing; this class only fans each tick out to the
 * listener and passes on the finish.
 */
package viewholders

import listeners.ChatStateListener

/**
 * The chat screen's countdown, used for the queue wait and for the end-chat timer of an open chat.
 * Each tick reports the time left to the listener both ways: updateQueueTime/onTimerTick in
 * milliseconds (queue banner) and onTick in whole seconds, rounded up (end-chat banner); the end
 * reaches onTimerFinish. Long.MAX_VALUE counts down without end.
 */
class ChatCountDownTimer(millisInFuture: Long, countDownInterval: Long) {
    private var listener: ChatStateListener? = null

    /**
     * The listener is read at each tick, so setting it after start works; with none, the ticks and
     * the finish are dropped.
     */
    private val countdown = Countdown(millisInFuture, countDownInterval, { millisLeft ->
        listener?.let {
            it.onTimerTick(millisLeft)
            it.updateQueueTime(millisLeft)
            it.onTick(toSeconds(millisLeft))
        }
    }, {
        listener?.onTimerFinish()
    })

    fun setListener(listener: ChatStateListener?) {
        this.listener = listener
    }

    fun start() {
        countdown.start()
    }

    fun cancel() {
        countdown.cancel()
    }

    /**
     * Rounds up: 1500 ms gives 2, 1000 gives 1 and 1 gives 1, so a partial second still shows.
     */
    private fun toSeconds(millis: Long): Int =
        ((millis + 999L) / 1000L).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
}
