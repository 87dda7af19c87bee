/*
 * Robolectric tests for ChatCountDownTimer and ChatFooterHolder. A Recorder listener collects
 * every callback. The main looper's clock is moved forward by hand, and the tests then check which
 * ticks arrived, how often finish ran, and that cancel stops further calls.
 */
package viewholders

import android.os.Looper
import java.time.Duration
import listeners.ChatStateListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatTimersTest {

    private class Recorder : ChatStateListener {
        val ticks = mutableListOf<Int>()
        val queueTimes = mutableListOf<Long>()
        val timerTicks = mutableListOf<Long>()
        var finished = 0
        override fun onTick(timeLeft: Int) { ticks += timeLeft }
        override fun onTimerTick(millisUntilFinished: Long) { timerTicks += millisUntilFinished }
        override fun updateQueueTime(milliseconds: Long) { queueTimes += milliseconds }
        override fun onTimerFinish() { finished++ }
        override fun onQuestionAnswered(chatId: String, message: String?, questionId: String) {}
        override fun continueChat(chatId: String) {}
        override fun refreshConversations() {}
    }

    /**
     * Runs main-looper work due within the given time, so timer callbacks posted there fire as the
     * clock moves.
     */
    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun countdownTicksReachTheListenerAndFinishOnce() {
        val listener = Recorder()
        ChatCountDownTimer(3000, 1000).apply { setListener(listener); start() }
        advance(5000)
        // With 3000 ms and a 1000 ms interval, ticks are expected at 3, 2 and 1, matching queue
        // times of 3000, 2000 and 1000. Finish must run only once, even though the clock moves
        // 5000 ms.
        assertEquals(listOf(3, 2, 1), listener.ticks)
        assertEquals(listOf(3000L, 2000L, 1000L), listener.queueTimes)
        assertEquals(1, listener.finished)
    }

    @Test
    fun maxValueCountsDownWithoutEndAndCancelStopsIt() {
        val listener = Recorder()
        val timer = ChatCountDownTimer(Long.MAX_VALUE, 1000).apply { setListener(listener); start() }
        advance(2500)
        // Three queue updates are expected by 2500 ms, and none of them is a finish.
        assertEquals(3, listener.queueTimes.size)
        assertEquals(0, listener.finished)
        timer.cancel()
        advance(5000)
        // After cancel, another 5000 ms must add no updates.
        assertEquals(3, listener.queueTimes.size)
    }

    @Test
    fun waitingCountdownTicksReachOnTimerTickUntilCancelled() {
        val listener = Recorder()
        val footer = ChatFooterHolder("chat-1", 10_000L, 1000L).apply { setListener(listener); start() }
        advance(1500)
        // The footer reports 10000 at start and 9000 after one second, so 1500 ms gives two ticks.
        // It must never call onTick.
        assertEquals(listOf(10_000L, 9_000L), listener.timerTicks)
        footer.cancel()
        advance(20_000)
        assertEquals(2, listener.timerTicks.size)
        assertEquals(emptyList<Int>(), listener.ticks)
    }
}
