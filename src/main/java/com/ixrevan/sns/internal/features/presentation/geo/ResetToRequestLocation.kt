/*
 * State transform that discards the current state and always returns the location-request state.
 */
package com.ixrevan.sns.internal.features.presentation.geo

internal class ResetToRequestLocation : suspend (SNSGeoViewState) -> SNSGeoViewState {

    override suspend fun invoke(state: SNSGeoViewState): SNSGeoViewState = SNSGeoViewState.RequestLocationState
}
