package com.ixrevan.sns.internal.core.presentation.helper.camera

import com.ixrevan.sns.internal.core.presentation.intro.StepInfo
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository

/**
 * The header depends only on option: any non-null map, even an empty one, gives Intro, and null
 * gives Empty.
 */
internal object CameraScreenFactory {
    /**
     * The camera screen's header: the step's instructions when the settings give some for [type], else none.
     */
    fun create(
        strings: DynamicRepository.DynamicStrings,
        type: DocumentType,
        option: Map<String, Any>?,
        info: StepInfo,
    ): CameraScreenState = if (option != null) CameraScreenState.Intro(info, option) else CameraScreenState.Empty
}
