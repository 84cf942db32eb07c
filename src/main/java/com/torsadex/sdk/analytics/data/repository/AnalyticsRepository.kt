/*
 * Contract for handing a domain-level analytics event onward, suspending until done.
 */
package com.torsadex.sdk.analytics.data.repository

import com.torsadex.sdk.analytics.data.repository.model.Event

internal interface AnalyticsRepository {
    suspend fun capture(event: Event)
}
