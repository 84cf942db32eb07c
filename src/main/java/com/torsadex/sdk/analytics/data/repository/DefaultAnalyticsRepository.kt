/*
 * Maps each domain event through the mapper and passes the result straight to the remote data
 * source, with no buffering or retry.
 */
package com.torsadex.sdk.analytics.data.repository

import com.torsadex.sdk.analytics.data.repository.model.Event
import com.torsadex.sdk.analytics.data.source.remote.DefaultAnalyticsRemoteDataSource

internal class DefaultAnalyticsRepository(
    private val remoteDataSource: DefaultAnalyticsRemoteDataSource,
    private val mapper: Mapper
) :
    AnalyticsRepository {

    override suspend fun capture(event: Event) {
        remoteDataSource.capture(mapper.toDTO(event))
    }
}
