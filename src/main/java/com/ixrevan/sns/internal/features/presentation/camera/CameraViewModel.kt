/*
 * Loads the session config lazily, when the header state is first collected, stores its texts, and
 * turns the settings' instructions into a camera header. If the load fails, the failure is logged
 * and the state stays null. The camera part sees only the title, which is mapped from that state.
 * Whether the camera is shown lives in the saved-state handle: showCamera writes it there and
 * isCameraShown reflects it.
 */
package com.ixrevan.sns.internal.features.presentation.camera

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.internal.core.presentation.helper.camera.CameraScreenState
import com.ixrevan.sns.internal.core.presentation.intro.StepInfo
import com.ixrevan.sns.internal.features.data.model.common.AgreementOptions
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.log.LogHolder
import com.ixrevan.sns.internal.log.logTag
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The camera of a capture step of [type]: its header, built from the session's texts and the settings'
 * instructions once they are loaded, and whether the camera is shown (kept in [handle] over a recreation).
 */
internal open class CameraViewModel(
    val type: DocumentType,
    val stepId: String?,
    val initIdNumber: String?,
    val isEnabled: Boolean,
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
    private val handle: SavedStateHandle,
) : StringProvider(commonRepository, dynamicRepository) {

    /** The session's texts; set before [createCameraHelper] is called. */
    lateinit var strings: DynamicRepository.DynamicStrings
        private set

    val state: StateFlow<CameraScreenState?> = flow {
        val config = dynamicRepository.getConfig()
        // The texts are stored before createCameraHelper runs, so an override can read them.
        strings = config.strings
        // A missing or non-map instructions entry becomes null options.
        emit(createCameraHelper(AgreementOptions(options = config.data.values["instructions"] as? Map<*, *>), StepInfo(type, stepId)))
    }.catch { LogHolder.e(logTag(), "Loading the camera header failed", it) }
        .stateIn(viewModelScope, SharingStarted.Lazily, null)

    /** The header's title for the camera part. */
    val cameraStateHolder: CameraStateHolder = object : CameraStateHolder {
        // Both flows start only on first collection. A null header maps to a State with a null
        // title, while this flow itself starts at null.
        override val state = this@CameraViewModel.state.map { CameraStateHolder.State(it?.title) }
            .stateIn(viewModelScope, SharingStarted.Lazily, null)
    }

    /**
     * The base class always yields Empty; subclasses supply the real header.
     */
    open fun createCameraHelper(options: AgreementOptions, info: StepInfo): CameraScreenState = CameraScreenState.Empty

    /**
     * Defaults to true, so a fresh screen starts with the camera shown; after a recreation the
     * saved value wins.
     */
    val isCameraShown: StateFlow<Boolean> = handle.getStateFlow(KEY_CAMERA_SHOWN, true)

    fun showCamera(show: Boolean) {
        handle[KEY_CAMERA_SHOWN] = show
    }

    private companion object {
        const val KEY_CAMERA_SHOWN = "camera_shown"
    }
}
