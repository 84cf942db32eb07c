/*
 * Runs the geolocation step behind GeoFragment. The screen state lives in a MutableStateFlow that
 * starts at RequestLocationState, and every change goes through updateState, which applies a
 * suspending transform to the current value. CheckLocationPermission, ResetToRequestLocation and
 * StateSupplier are passed in as those transforms. The attempt count and the backend's reply are
 * kept in the SavedStateHandle, so they survive process recreation. sendLocation posts the
 * coordinates as JSON and turns HTTP and other failures into a SendResult.
 */
package com.ixrevan.sns.internal.features.presentation.geo

import android.location.Location
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.presentation.base.BasePresenter
import com.ixrevan.sns.internal.core.presentation.screen.base.SavedStateMapDelegate
import com.ixrevan.sns.internal.features.data.model.common.AgreementsSettings
import com.ixrevan.sns.internal.features.data.model.common.FieldGroup
import com.ixrevan.sns.internal.features.data.model.common.FieldName
import com.ixrevan.sns.internal.features.data.model.common.FieldState
import com.ixrevan.sns.internal.features.data.model.geo.GeoLocation
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantApi
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.domain.geo.GeoDataUseCase
import com.ixrevan.sns.internal.features.domain.geo.GeoFieldUtils
import com.ixrevan.sns.internal.log.LogHolder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/** The log the geolocation step writes to. */
internal val Logger = LogHolder

/**
 * The extra fields ("geoExtraFields") the geolocation step lists besides the applicant's own.
 */
internal fun AgreementsSettings.extraFields(): List<FieldGroup.Field>? =
    (values["geoExtraFields"] as? List<*>)?.map { FieldGroup.Field(FieldName(it.toString())) }

/**
 * The geolocation step: once the location permission is granted it sends the device's location
 * ([locate]) and lists the applicant's fields that the backend's answer fills.
 */
internal class GeoViewModel(
    handle: SavedStateHandle,
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
    private val dataUseCase: GeoDataUseCase,
    private val api: ApplicantApi,
    private val json: Json,
    private val permission: () -> Boolean,
    private val locate: () -> Location?,
) : BasePresenter(commonRepository, dynamicRepository) {

    /**
     * Success carries the backend's reply map. Disabled and Unavailable stand for HTTP 403 and
     * 404, and Failure wraps any other error.
     */
    sealed class SendResult {
        class Success(private val items: Map<String, Any?>) : SendResult() {
            fun items() = items
        }

        object Disabled : SendResult()

        object Unavailable : SendResult()

        class Failure(private val error: Throwable) : SendResult() {
            fun error() = error
        }
    }

    /**
     * Only this class changes the state. The starting RequestLocationState makes the fragment ask
     * for the permission on its first render.
     */
    private val state = MutableStateFlow<SNSGeoViewState>(SNSGeoViewState.RequestLocationState)
    val viewState: StateFlow<SNSGeoViewState> = state

    /**
     * Both values live in the handle under "geo_attempts" and "geo_items", with 0 and an empty map
     * as defaults.
     */
    private var attempts: Int by SavedStateMapDelegate(handle, "geo_attempts", 0)
    private var savedItems: HashMap<String, String> by SavedStateMapDelegate(handle, "geo_items", HashMap())

    /**
     * Passed as idDocSetType when handleLoadError reports an error.
     */
    val documentType = "TYPE_UNKNOWN"

    fun attemptCount(): Int = attempts

    fun dataUseCase() = dataUseCase

    fun dataRepository() = dynamicRepository

    fun hasLocationPermission(): Boolean = permission()

    /**
     * The transform receives the current state, and its result replaces it. StateFlow emits
     * nothing when the result equals the current value.
     */
    suspend fun updateState(transform: suspend (SNSGeoViewState) -> SNSGeoViewState) {
        state.value = transform(state.value)
    }

    /**
     * The user answered the permission request: with it granted, the location is sent.
     */
    fun onPermissionResult() {
        viewModelScope.launch {
            // The permission check updates the screen before anything is sent. permission() is
            // then asked again instead of using the prompt's answer.
            updateState(CheckLocationPermission(this@GeoViewModel))
            if (hasLocationPermission()) {
                // Counts each send started with the permission granted, including sends where
                // locate returns null.
                attempts += 1
                // SendLocation receives whatever locate() gave, null included, and runs with this
                // coroutine's scope.
                SendLocation(locate(), this@GeoViewModel)(this)
            }
        }
    }

    fun retry() {
        // Only the state changes here; no location is sent.
        viewModelScope.launch { updateState(ResetToRequestLocation()) }
    }

    /**
     * Without the permission the user may only go on without sharing the location.
     */
    suspend fun stateForPermission(granted: Boolean): SNSGeoViewState = if (granted) SNSGeoViewState.LoadingState else SNSGeoViewState.KeyedState(
        getString("sns_geolocation_permission_title"), null, "permission", null,
        SNSGeoViewState.ButtonSpec(getString("sns_geolocation_action_cannotShare").orEmpty(), SNSGeoViewState.ButtonSpec.Action.CANNOT_SHARE_GEOLOCATION),
    )

    /**
     * The body is GeoLocation encoded with the injected Json, and the applicant id is read from
     * the dynamic config at call time. For example, a 403 reply gives Disabled, a 404 gives
     * Unavailable, and a 500 gives Failure holding the HttpException.
     */
    suspend fun sendLocation(location: Location): SendResult = try {
        val body = json.encodeToString(GeoLocation(location.latitude, location.longitude, location.accuracy))
        val applicantId = dynamicRepository.getConfig().init.applicantId
        SendResult.Success(api.submitLocation(applicantId, body.toRequestBody("application/json".toMediaType())))
    } catch (e: HttpException) {
        when (e.code()) {
            403 -> SendResult.Disabled
            404 -> SendResult.Unavailable
            else -> SendResult.Failure(e)
        }
    } catch (e: Exception) {
        // Every other Exception, such as a network failure, also becomes Failure, so callers
        // inspect the result instead of catching.
        SendResult.Failure(e)
    }

    /**
     * The location was sent before, in this screen's life.
     */
    fun isFinished(): Boolean = savedItems.isNotEmpty()

    fun saveItems(items: Map<String, Any?>) {
        // Values are stored as their toString, so a null becomes "null". An empty reply leaves
        // isFinished false.
        savedItems = HashMap(items.mapValues { it.value.toString() })
    }

    /**
     * Extra fields are appended after the applicant's fields. Values become strings, but nulls
     * stay null here, unlike in saveItems.
     */
    fun buildItems(items: Map<String, Any?>, fields: List<FieldGroup.Field>, extra: List<FieldGroup.Field>): List<FieldState> =
        GeoFieldUtils.toFieldStates(fields + extra, items.mapValues { it.value?.toString() })

    suspend fun createListState(items: List<FieldState>) = SNSGeoViewState.ListState(
        getString("sns_geolocation_detection_title"), getString("sns_geolocation_detection_subtitle"), items, null,
    )

    suspend fun createFinishedState() = SNSGeoViewState.MessageState(getString("sns_geolocation_finished_title"), null, null)

    suspend fun createUnavailableState() = SNSGeoViewState.KeyedState(
        getString("sns_geolocation_unavailable_title"), getString("sns_geolocation_unavailable_subtitle"), "unavailable", null,
        SNSGeoViewState.ButtonSpec(getString("sns_geolocation_action_uploadDocument").orEmpty(), SNSGeoViewState.ButtonSpec.Action.UPLOAD_DOCUMENT),
    )

    /**
     * Replaces the state with the unavailable screen, whose only button offers a document upload
     * instead.
     */
    suspend fun onLocationUnavailable() = updateState(StateSupplier(createUnavailableState()))

    /**
     * Reports through throwError with documentType, so the log line names TYPE_UNKNOWN.
     */
    fun handleLoadError() = throwError(IllegalStateException("The applicant's data or settings did not load"), documentType)

    /**
     * Logs first, then builds the error screen in a coroutine because getString suspends. The
     * error's message becomes the description (empty when it has none), and the only way on is the
     * cannot-share button.
     */
    override fun throwError(error: Throwable, idDocSetType: String) {
        Logger.e("SumSubGeo", "geolocation failed for $idDocSetType", error)
        viewModelScope.launch {
            val state = SNSGeoViewState.ErrorState(
                getString("sns_geolocation_error_title"), null, idDocSetType, error.message.orEmpty(), null,
                SNSGeoViewState.ButtonSpec(getString("sns_geolocation_action_cannotShare").orEmpty(), SNSGeoViewState.ButtonSpec.Action.CANNOT_SHARE_GEOLOCATION),
            )
            updateState(StateSupplier(state))
        }
    }
}
