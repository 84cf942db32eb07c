/*
 * Camera view model for selfie capture, built as a CameraViewModel with no initial ID number. Its
 * createCameraHelper override logs that the selfie picker is being set up. It then builds the
 * camera screen state from the strings, the document type, the agreement option for that type and
 * the step info. side is fixed to IdentitySide.Selfie for every instance.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo.selfie

import androidx.lifecycle.SavedStateHandle
import com.ixrevan.sns.internal.core.presentation.helper.camera.CameraScreenFactory
import com.ixrevan.sns.internal.core.presentation.helper.camera.CameraScreenState
import com.ixrevan.sns.internal.core.presentation.intro.StepInfo
import com.ixrevan.sns.internal.features.data.model.common.AgreementOptions
import com.ixrevan.sns.internal.features.data.model.common.getOption
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.presentation.camera.CameraViewModel
import com.ixrevan.sns.internal.log.LogHolder
import com.ixrevan.sns.internal.log.LogTags

internal class SelfieCamera(
    type: DocumentType,
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
    isEnabled: Boolean,
    handle: SavedStateHandle,
    stepId: String?
) : CameraViewModel(
    type = type,
    stepId = stepId,
    initIdNumber = null,
    isEnabled = isEnabled,
    commonRepository = commonRepository,
    dynamicRepository = dynamicRepository,
    handle = handle
) {

    /** The side a selfie document is given. */
    val side: IdentitySide = IdentitySide.Selfie

    override fun createCameraHelper(options: AgreementOptions, info: StepInfo): CameraScreenState {
        LogHolder.logger.i(LogTags.tagOf(this), "Selfie With Document Picker")
        // The option passed on is whichever one options.getOption picks for this view model's own
        // type.
        return CameraScreenFactory.create(strings, type, options.getOption(type), info = info)
    }
}
