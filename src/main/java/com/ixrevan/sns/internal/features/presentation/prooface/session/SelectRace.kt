/*
 * Builds the race on select over two async Deferred results inside one coroutineScope, so a
 * failure in either block fails the whole race.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session

import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.selects.select

/**
 * Runs both blocks concurrently, returns whichever result arrives first and cancels the other.
 */
internal suspend fun <T> race(
    first: suspend () -> T,
    second: suspend () -> T
): T = raceInScope(first, second)

private suspend fun <T> raceInScope(
    first: suspend () -> T,
    second: suspend () -> T
): T = coroutineScope {
    select {
        async { first() }.onAwait {
            it
        }

        async { second() }.onAwait {
            it
        }
    }.also {
        // Without cancelling the losing child, coroutineScope would wait for it to finish before
        // returning.
        coroutineContext.cancelChildren()
    }
}
