/*
 * Builds one SNSLiveness3dFaceViewModel on each create call, wiring a new face detector and
 * backend repository into a session factory, a submission watcher and a result-factory lambda. The
 * same FrameFaceDetector instance goes both to the session factory and straight to the view model,
 * so both work with one detector.
 */
package com.ixrevan.sns.internal.features.presentation.prooface

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixrevan.sns.internal.core.domain.AppContainer
import com.ixrevan.sns.internal.core.domain.facedetector.FaceDetector
import com.ixrevan.sns.internal.core.domain.facedetector.FrameFaceDetector
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.network.prooface.Liveness3dFaceRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.presentation.prooface.session.LivenessSessionFactory
import com.ixrevan.sns.internal.ml.facedetector.TfFaceDetector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Builds the liveness view model for the document set [documentType] from the session's [dependencies]: the
 * backend link, the on-device face detector and the session factory.
 */
internal class SNSLiveness3dFaceViewModelFactory(
    private val dependencies: AppContainer,
    private val documentType: DocumentType,
) : ViewModelProvider.Factory {

    /**
     * The requested modelClass is not checked: the object returned is always a
     * SNSLiveness3dFaceViewModel cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val faceDetector = FrameFaceDetector(TfFaceDetector())
        // The repository's scope pairs a SupervisorJob with the IO dispatcher, so one failing
        // child job does not cancel the others.
        val repository = Liveness3dFaceRepository(dependencies.connection().livenessApi, CoroutineScope(SupervisorJob() + Dispatchers.IO))
        // The result-factory lambda casts its argument with as?, so any value that is not
        // DynamicStrings gives ProofaceResultFactory null.
        return SNSLiveness3dFaceViewModel(
            documentType,
            dependencies.settingsRepository,
            dependencies.commonRepository,
            dependencies.dynamicRepository,
            LivenessSessionFactory(repository, faceDetector, dependencies, FaceDetector.FaceDetectorConfig()),
            SelfieSubmissionWatcher(dependencies.commonRepository, documentType),
            { ProofFaceResultFactory(it as? DynamicRepository.DynamicStrings) },
            faceDetector,
        ) as T
    }
}
