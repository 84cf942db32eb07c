/*
 * State transform that discards its input and always yields the loading state.
 */
package com.ixrevan.sns.internal.features.presentation.geo

internal class LoadingStateSupplier : suspend (SNSGeoViewState) -> SNSGeoViewState {

    override suspend fun invoke(state: SNSGeoViewState): SNSGeoViewState = SNSGeoViewState.LoadingState
}
