package com.ixrevan.sns.internal.features.presentation.geo

/**
 * Replaces whatever state is current with the one fixed at construction.
 */
internal class StateLambda(private val state: SNSGeoViewState): suspend (SNSGeoViewState) -> SNSGeoViewState {

    override suspend fun invoke(state: SNSGeoViewState): SNSGeoViewState = this.state
}
