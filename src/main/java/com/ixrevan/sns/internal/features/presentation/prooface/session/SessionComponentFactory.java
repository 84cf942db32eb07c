package com.ixrevan.sns.internal.features.presentation.prooface.session;

import com.ixrevan.sns.internal.core.common.SessionClock;
import com.ixrevan.sns.internal.features.data.model.prooface.CalibrationResult;
import com.ixrevan.sns.internal.features.data.network.prooface.LivenessRequestBuilder;
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository;
import com.ixrevan.sns.internal.features.presentation.prooface.utils.FaceBitmapPreprocessor;
import com.ixrevan.sns.internal.features.presentation.prooface.utils.FaceDetectorSetup;
import com.ixrevan.sns.internal.fingerprint.Fingerprinter;
import com.ixrevan.sns.internal.util.camera.CameraHelper;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the per-session components. Each call makes new instances, so callers must hold on to
 * what they get back.
 */
public final class SessionComponentFactory implements LivenessComponentFactory {

    @NotNull
    public final CoroutineScope scope;

    @NotNull
    public final Flow<Integer> flow;

    @NotNull
    public final LivenessSessionFactory factory;

    @NotNull
    public final String sessionKey;

    @NotNull
    public final SessionErrorHandler errorHandler;

    @NotNull
    public final FaceDetectorSetup detectorSetup;

    public SessionComponentFactory(@NotNull CoroutineScope coroutineScope, @NotNull Flow<Integer> flow, @NotNull LivenessSessionFactory livenessSessionFactory, @NotNull String str, @NotNull SessionErrorHandler sessionErrorHandler, @NotNull FaceDetectorSetup faceDetectorSetup) {
        this.scope = coroutineScope;
        this.flow = flow;
        this.factory = livenessSessionFactory;
        this.sessionKey = str;
        this.errorHandler = sessionErrorHandler;
        this.detectorSetup = faceDetectorSetup;
    }

    @Override // com.ixrevan.sns.internal.features.presentation.prooface.session.LivenessComponentFactory
    @NotNull
    public CalibrationSession createInteractor(@NotNull SessionParams sessionParams) {
        // Calibration reads the same Integer flow that the processor later consumes.
        return new CalibrationSession(this.scope, sessionParams, this.flow, new FrameAnalyzer(), new LivenessRangeChecker());
    }

    @Override // com.ixrevan.sns.internal.features.presentation.prooface.session.LivenessComponentFactory
    @NotNull
    public LivenessMapper createMapper() {
        return new LivenessMapper();
    }

    @Override // com.ixrevan.sns.internal.features.presentation.prooface.session.LivenessComponentFactory
    @NotNull
    public LivenessStateHolder createStateHolder() {
        return new LivenessStateHolder();
    }

    @Override // com.ixrevan.sns.internal.features.presentation.prooface.session.LivenessComponentFactory
    @NotNull
    public LivenessSessionProcessor createSessionProcessor(@NotNull SessionParams sessionParams, @NotNull CalibrationResult calibrationResult) {
        // The request builder is created per processor and stamped with this session's id before
        // it is used.
        LivenessRequestBuilder requestBuilder = new LivenessRequestBuilder();
        requestBuilder.setSessionId(sessionParams.getSessionId());
        Fingerprinter fingerprinter = LivenessSessionFactory.getDependencies(this.factory).getFingerprinter();
        CameraHelper cameraHelper = LivenessSessionFactory.getDependencies(this.factory).getCameraHelper();
        CommonRepository commonRepository = LivenessSessionFactory.getDependencies(this.factory).getCommonRepository();
        // The device metadata bundles the fingerprinter, common repository and camera helper from
        // the shared container.
        SessionMetadata sessionMetadata = new SessionMetadata(fingerprinter, commonRepository, cameraHelper);
        // The trailing null, 64, null is a Kotlin default-argument call: mask 64 leaves the
        // seventh SessionRunner parameter at its default. The same scope, error handler and flow
        // are shared by the runner, encoder and preprocessor.
        return new LivenessSessionProcessor(this.scope, this.detectorSetup, LivenessSessionFactory.getFaceDetector(this.factory), new SessionRunner(this.scope, new SessionClock(), LivenessSessionFactory.getRepository(this.factory), new ProofaceFrameEncoder(LivenessSessionFactory.getDependencies(this.factory).getSettings(), requestBuilder, this.sessionKey, sessionParams.getSessionId(), this.errorHandler, sessionMetadata), calibrationResult, sessionParams.getSessionSettings(), null, 64, null), new FaceBitmapPreprocessor(this.errorHandler), this.errorHandler, this.flow);
    }

    @Override // com.ixrevan.sns.internal.features.presentation.prooface.session.LivenessComponentFactory
    @NotNull
    public EmptyLivenessState createEmptyState() {
        return new EmptyLivenessState();
    }
}
