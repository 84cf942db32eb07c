/*
 * Contract for sending a transport-level event to the analytics collector.
 */
package com.torsadex.sdk.analytics.data.source.remote

import com.torsadex.sdk.analytics.data.source.remote.dto.Event

internal interface AnalyticsRemoteDataSource {
    suspend fun capture(event: Event)
}
