/*
 * Handles uncaught exceptions by reporting only those whose stack trace the prefix matcher
 * accepts, then passing every throwable on to the wrapped default handler. Matching crashes go
 * through reportWithTimeout, which fetches optional extra info once and hands it to each reporter.
 * Reporting failures are logged and swallowed.
 */
package com.ixrevan.sns.internal.core.exception

import com.ixrevan.sns.internal.log.LogHolder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

internal class CrashReporter(
    private val filter: StackTracePrefixMatcher,
    private val reporters: List<ExceptionHandler>,
    private val infoProvider: (suspend () -> String?)?,
    private val defaultHandler: Thread.UncaughtExceptionHandler?,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        LogHolder.i(TAG, "Got exception", throwable)
        try {
            if (filter.isFromTrackedPackage(throwable)) {
                reportWithTimeout(thread, throwable)
            } else {
                LogHolder.i(TAG, "Ignoring host application's exceptions")
            }
        } catch (e: Exception) {
            LogHolder.e(TAG, "Error while sending crash report", e)
        } finally {
            // Running in finally means the wrapped handler still sees the throwable when reporting
            // throws or times out.
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }

    // Runs all reporters in parallel, blocking the crashing thread until they finish or time out.
    @Throws(InterruptedException::class)
    fun reportWithTimeout(thread: Thread, throwable: Throwable) {
        runBlocking(dispatcher) {
            // The 4000 ms budget covers the info lookup plus all reporters; on expiry the timeout
            // exception reaches the catch in uncaughtException.
            withTimeout(4000L) {
                // Evaluated once and shared by all reporters; stays null when no provider is set.
                val info = infoProvider?.invoke()
                reporters.map { reporter ->
                    async {
                        // Catching per reporter stops one failure from cancelling the others
                        // through awaitAll.
                        try {
                            reporter.handleException(thread, throwable, info)
                        } catch (e: Exception) {
                            LogHolder.e(TAG, "Reporter failed", e)
                        }
                    }
                }.awaitAll()
            }
        }
    }

    companion object {
        private const val TAG = "SNSUncaughtExceptionHandler"
    }
}
