/*
 * Forwards to the given collector every value of a flow built from the view model's preview-ready
 * events and the given camera measurement.
 */
package com.ixrevan.sns.internal.features.presentation.prooface

import com.ixrevan.sns.internal.core.presentation.camera.ExposureMeasurement
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.onStart

internal class CameraFlowLambda(
    private val model: SNSLiveness3dFaceViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<Any?>, camera: ExposureMeasurement) {
        // Preview events, transformed and started with an initial emission, combined with the camera
        val previewFlow = MappedPreviewFlow(model.previewReadyFlow).onStart { emit(value = OnStartAction()) }

        // emitAll collects the combined flow, so this call returns only after that flow ends.
        collector.emitAll(PreviewCameraFlow(previewFlow, camera))
    }
}
