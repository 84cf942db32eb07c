package com.ixrevan.sns

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Idles the main looper until [condition] holds, while the backend answers off it; [advanceMs] moves the main
 * looper's clock on each round, for screens that wait on it; [rounds] bounds the wait (about 10 ms each).
 */
fun waitUntil(advanceMs: Long = 0, rounds: Int = 500, condition: () -> Boolean) {
    repeat(rounds) {
        // With the default of 0 ms, this runs only the tasks already due and does not move the
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(advanceMs))
        if (condition()) return
        Thread.sleep(10)
    }
    // With the defaults, this fails after 500 rounds of about 10 ms, roughly 5 s.
    throw AssertionError("timed out")
}
