/*
 * Polls a condition while idling Robolectric's main looper, so results that background threads
 * post there are delivered during the wait; tests use it instead of fixed sleeps.
 */
package com.rentanex.drivedroid;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while the app's background work finishes.
 */
public final class MainLooper {
    /** Idles the main looper until done holds, for at most ten seconds, and asserts that it does. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 10_000);
    }

    /** As above, for at most the given time; done is asked once per round. */
    public static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        boolean isDone = false;
        // The condition is asked before each round, so a condition that already holds costs no
        // idle. waited counts only the 20 ms sleeps, so 10 000 ms allows 500 rounds, and the real
        // time spent can be longer. Once the limit is reached, done is not asked again after the
        // last round.
        for (long waited = 0; waited < millis && !(isDone = done.getAsBoolean()); waited += 20) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // On timeout the assert fails without a message.
        assertTrue(isDone);
    }
}
