/*
 * Ignores the incoming state and returns whatever state the view model builds for whether location
 * permission is currently granted.
 */
package com.ixrevan.sns.internal.features.presentation.geo

internal class CheckLocationPermission(
    private val viewModel: GeoViewModel,
) : suspend (SNSGeoViewState) -> SNSGeoViewState {

    override suspend fun invoke(state: SNSGeoViewState): SNSGeoViewState {
        val granted = viewModel.hasLocationPermission()
        return viewModel.stateForPermission(granted)
    }
}
