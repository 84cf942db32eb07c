/*
 * Builds liveness session controllers from a shared repository, frame face detector, dependency
 * container and detector config. Each createSession call wraps the caller's coroutine scope,
 * session key, exposure flow and error handler into a new SessionComponentFactory. That factory
 * reads this object's fields back when it builds image-gathering sessions. The component factory
 * is handed to a new LivenessSessionHandler along with the repository and detector.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session;

import com.ixrevan.sns.internal.core.domain.AppContainer;
import com.ixrevan.sns.internal.core.domain.facedetector.FrameFaceDetector;
import com.ixrevan.sns.internal.core.domain.facedetector.FaceDetector.FaceDetectorConfig;
import com.ixrevan.sns.internal.features.data.network.prooface.Liveness3dFaceRepository;
import com.ixrevan.sns.internal.features.presentation.prooface.SNSLiveness3dFaceViewModel;
import com.ixrevan.sns.internal.features.presentation.prooface.utils.FaceDetectorSetup;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

public final class LivenessSessionFactory {

    @NotNull
    public final FrameFaceDetector faceDetector;

    @NotNull
    public final FaceDetectorConfig detectorConfig;

    @NotNull
    public final Liveness3dFaceRepository repository;

    @NotNull
    public final AppContainer dependencies;

    public LivenessSessionFactory(@NotNull Liveness3dFaceRepository liveness3dFaceRepository, @NotNull FrameFaceDetector faceDetector, @NotNull AppContainer appContainer, @NotNull FaceDetectorConfig faceDetectorConfig) {
        this.repository = liveness3dFaceRepository;
        this.faceDetector = faceDetector;
        this.dependencies = appContainer;
        this.detectorConfig = faceDetectorConfig;
    }

    @NotNull
    public final LivenessSessionController createSession(@NotNull CoroutineScope coroutineScope, @NotNull String sessionKey, @NotNull Flow<SNSLiveness3dFaceViewModel.ExposureState> flow, @NotNull SessionErrorHandler sessionErrorHandler) {
        // A fresh detector setup per session binds the shared config to this session's error
        // handler.
        FaceDetectorSetup faceDetectorSetup = new FaceDetectorSetup(this.detectorConfig, sessionErrorHandler);
        // The component factory receives this factory itself, so it can reach the repository, face
        // detector and container later.
        return new LivenessSessionHandler(coroutineScope, this.repository, this.faceDetector, new SessionComponentFactory(coroutineScope, flow, this, sessionKey, sessionErrorHandler, faceDetectorSetup));
    }
}
