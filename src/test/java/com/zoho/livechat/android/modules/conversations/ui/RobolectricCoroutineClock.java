/*
 * install hands Source to the time-source hook that kotlinx.coroutines reads, and uninstall passes
 * null to go back to the default, so each install needs a matching uninstall. Source keeps
 * wall-clock time real but makes the monotonic nanoTime follow SystemClock.uptimeMillis in whole
 * milliseconds, and leaves task tracking as no-ops.
 */
package com.zoho.livechat.android.modules.conversations.ui;

import android.os.SystemClock;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import kotlinx.coroutines.AbstractTimeSource;
import kotlinx.coroutines.AbstractTimeSourceKt;

/**
 * Test support: runs kotlinx.coroutines' delays (its DefaultExecutor, which a delay on Dispatchers.IO uses) on
 * Robolectric's clock, so a test moves them on with ShadowLooper.idleFor instead of waiting. It goes through
 * the time-source hook kotlinx.coroutines keeps for its own tests (internal to Kotlin code, hence Java).
 */
public final class RobolectricCoroutineClock {

    private RobolectricCoroutineClock() {}

    public static void install() {
        AbstractTimeSourceKt.mockTimeSource(new Source());
    }

    public static void uninstall() {
        AbstractTimeSourceKt.mockTimeSource(null);
    }

    private static final class Source extends AbstractTimeSource {
        // Continuous with System.nanoTime() at install, then moving only with Robolectric's clock.
        private final long offset = System.nanoTime() - TimeUnit.MILLISECONDS.toNanos(SystemClock.uptimeMillis());

        @Override public long nanoTime() { return offset + TimeUnit.MILLISECONDS.toNanos(SystemClock.uptimeMillis()); }
        @Override public long currentTimeMillis() { return System.currentTimeMillis(); }
        @Override public Runnable wrapTask(Runnable block) { return block; }
        @Override public void trackTask() {}
        @Override public void unTrackTask() {}
        @Override public void registerTimeLoopThread() {}
        @Override public void unregisterTimeLoopThread() {}
        // Short real parks, so the delay thread sees the test's clock move.
        @Override public void parkNanos(Object blocker, long nanos) { LockSupport.parkNanos(blocker, Math.min(nanos, 5_000_000L)); }
        /**
         * Unpark stays real, so a newly scheduled delay still wakes the parked thread.
         */
        @Override public void unpark(Thread thread) { LockSupport.unpark(thread); }
    }
}
