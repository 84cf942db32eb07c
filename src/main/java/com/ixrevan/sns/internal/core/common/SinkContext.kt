package com.ixrevan.sns.internal.core.common

import android.content.Context
import com.ixrevan.sns.internal.features.data.network.ApiClient

/**
 * What a log sink works with: the app's context, the SDK's settings, the session's connection and the collector
 * of what the session logged.
 */
internal class SinkContext(
    val context: Context,
    val config: Config,
    val conn: ApiClient,
    val errorLogCollector: LogEventCollector,
)

/**
 * Gathers what the session logged, to go with a crash report.
 */
internal fun interface LogEventCollector {
    /**
     * Suspends, so it may wait on I/O. It returns null when there is nothing to add.
     */
    suspend fun collect(): String?
}
