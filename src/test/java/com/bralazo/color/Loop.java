/*
 * Helpers that advance the Robolectric main looper. waitFor alternates looper time with short real
 * sleeps, so background threads can finish and post their results.
 */
package com.bralazo.color;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper in tests while the app's background work goes on. */
final class Loop {

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (and lets background work finish) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after 1000 rounds: at most 50 s of looper time and about 10 s of real sleep.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
