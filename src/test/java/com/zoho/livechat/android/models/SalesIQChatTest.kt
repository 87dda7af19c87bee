/*
 * Checks the chat model's two queue predicates on chats that differ only in status, queue position
 * and the two queue times.
 */
package com.zoho.livechat.android.models

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SalesIQChatTest {

    /**
     * Defaults are non-zero so each case changes only what it tests; perPosition is stored as
     * queueEndTime.
     */
    private fun chat(status: Int, position: Int, start: Long = 100L, perPosition: Long = 60L) =
        SalesIQChat("conv", "chat", null, 0L, status).apply {
            queuePosition = position
            queueStartTime = start
            queueEndTime = perPosition
        }

    @Test
    fun onlyAWaitingChatWithAPositionIsQueued() {
        assertTrue(chat(1, 3).canShowQueueLayout())
        assertTrue(chat(5, 3).canShowQueue())
        // Connected, ended or not yet asked: no queue even with a position.
        for (status in listOf(2, 3, 4, 6, 7)) {
            assertFalse(chat(status, 3).canShowQueueLayout())
            assertFalse(chat(status, 3).canShowQueue())
        }
        // Position 0 means no queue even while waiting.
        assertFalse(chat(1, 0).canShowQueueLayout())
    }

    @Test
    fun theQueueIsCountedDownOnlyWithItsTimes() {
        // A zero start still shows the queue layout but not the countdown, which needs both times
        // set.
        assertTrue(chat(1, 2, start = 0L).canShowQueueLayout())
        assertFalse(chat(1, 2, start = 0L).canShowQueue())
        assertFalse(chat(1, 2, perPosition = 0L).canShowQueue())
    }
}
