package com.ixrevan.sns.internal.log.cacher

/**
 * Takes reports (log entries, crash events, batches of analytics events) and keeps them until they are sent.
 */
internal interface ReportCacher {
    /**
     * One call is one report; a batch is passed as one list.
     */
    suspend fun send(item: Any)
}
