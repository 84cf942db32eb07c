/*
 * Runs one location submission as a coroutine step. It sends a geolocation analytics event, shows
 * the loading state, and then needs both the applicant data and the config to load. If either is
 * missing, control goes to handleLoadError. Only after both load is a null location routed to
 * onLocationUnavailable. A successful send ends in the finished state, or in a list built from the
 * returned items, the info fields and the config extra fields. Disabled or unavailable results
 * give the unavailable state.
 */
package com.ixrevan.sns.internal.features.presentation.geo

import android.location.Location
import com.ixrevan.sns.core.data.model.SNSGeneralException
import com.ixrevan.sns.internal.core.analytics.AnalyticsEventFactory
import com.ixrevan.sns.internal.core.analytics.PrimaryAction
import com.ixrevan.sns.internal.features.domain.geo.LocationMockChecker
import kotlinx.coroutines.CoroutineScope

internal class SendLocation(private val location: Location?, private val viewModel: GeoViewModel) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Logger.d("SumSubGeo", "sendLocation: $location")

        val mockEvent = AnalyticsEventFactory
            .newEvent()
            .withAction(PrimaryAction.Geolocation)
            .build()
            .withPayload(
                "attempt" to viewModel.attemptCount(),
                "isAuthorized" to true,
                "accuracy" to (location?.accuracy?.toString() ?: "N/A"),
                "is_mock_geo" to location
                    ?.let { LocationMockChecker.isMock(it) }
                    .toString()
            )
        mockEvent.send()

        viewModel.updateState(transform = LoadingStateSupplier())

        val info = viewModel.dataUseCase()
            .load(false)
            .getOrNull()

        if (info == null) {
            viewModel.handleLoadError()
            return
        }

        val config = viewModel
            .dataRepository()
            .getConfig(false)
            .data

        if (config == null) {
            Logger.e("SumSubGeo", "sendLocation: config null: $location", SNSGeneralException("Send location error. Config null"))
            viewModel.handleLoadError()
            return
        }

        if (location == null) {
            viewModel.onLocationUnavailable()
            return
        }

        val state = when (val result = viewModel.sendLocation(location)) {
            is GeoViewModel.SendResult.Success -> {
                if (viewModel.isFinished()) {
                    viewModel.createFinishedState()
                } else {
                    // Items are saved before the list is built, so the view model keeps the latest
                    // server items even if building fails.
                    viewModel.saveItems(result.items())
                    val items = viewModel.buildItems(result.items(), info.fields(), config.extraFields().orEmpty())
                    viewModel.createListState(items)
                }
            }

            GeoViewModel.SendResult.Disabled, GeoViewModel.SendResult.Unavailable -> {
                viewModel.createUnavailableState()
            }

            is GeoViewModel.SendResult.Failure -> {
                // Returns early, so no final state update happens here and the screen's next state
                // on failure is left to throwError.
                viewModel.throwError(result.error(), viewModel.documentType)
                return
            }
        }

        viewModel.updateState(transform = StateSupplier(state))
    }
}
