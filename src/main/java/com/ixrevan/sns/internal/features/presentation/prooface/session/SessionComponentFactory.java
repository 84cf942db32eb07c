/*
 * Supplies the components of one liveness session, sharing among them the scope, exposure flow,
 * error handler and detector setup captured at construction. Calibration sessions, openers and
 * state objects are built fresh per call. An image-gathering session wires a segment sender, frame
 * encoder and bitmap preprocessor from the parent LivenessSessionFactory's repository, face
 * detector and container. The calibration result from an earlier calibration run passes through to
 * the segment sender together with the required fragment count.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session;

import com.ixrevan.sns.internal.core.common.TimeProvider;
import com.ixrevan.sns.internal.features.data.model.prooface.CalibrationResult;
import com.ixrevan.sns.internal.features.data.network.prooface.ProofaceRepository;
import com.ixrevan.sns.internal.features.presentation.prooface.SNSLiveness3dFaceViewModel;
import com.ixrevan.sns.internal.features.presentation.prooface.utils.FaceBitmapPreprocessor;
import com.ixrevan.sns.internal.features.presentation.prooface.utils.FaceDetectorSetup;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

public final class SessionComponentFactory implements LivenessComponentFactory {

    @NotNull
    public final CoroutineScope scope;

    /**
     * The exposure flow given to createSession; calibration and image gathering both collect from
     * this one instance.
     */
    @NotNull
    public final Flow<SNSLiveness3dFaceViewModel.ExposureState> flow;

    /**
     * The parent factory, read for its repository, face detector and dependency container when an
     * image-gathering session is built.
     */
    @NotNull
    public final LivenessSessionFactory factory;

    /**
     * The key passed to createSession; the encoder receives it alongside the separate per-session
     * key carried in SessionParams.
     */
    @NotNull
    public final String sessionKey;

    @NotNull
    public final SessionErrorHandler errorHandler;

    /**
     * Built once per createSession call and reused by every image-gathering session this factory
     * creates.
     */
    @NotNull
    public final FaceDetectorSetup detectorSetup;

    public SessionComponentFactory(@NotNull CoroutineScope coroutineScope, @NotNull Flow<SNSLiveness3dFaceViewModel.ExposureState> flow, @NotNull LivenessSessionFactory livenessSessionFactory, @NotNull String sessionKey, @NotNull SessionErrorHandler sessionErrorHandler, @NotNull FaceDetectorSetup faceDetectorSetup) {
        this.scope = coroutineScope;
        this.flow = flow;
        this.factory = livenessSessionFactory;
        this.sessionKey = sessionKey;
        this.errorHandler = sessionErrorHandler;
        this.detectorSetup = faceDetectorSetup;
    }

    @Override // com.ixrevan.sns.internal.features.presentation.prooface.session.LivenessComponentFactory
    @NotNull
    public CalibrationSession createCalibrationSession(@NotNull SessionParams sessionParams) {
        // Calibration reads the same exposure flow that image gathering later consumes.
        return new CalibrationSession(this.scope, sessionParams, this.flow, new FrameAnalyzer(), new LivenessRangeChecker());
    }

    @Override // com.ixrevan.sns.internal.features.presentation.prooface.session.LivenessComponentFactory
    @NotNull
    public SessionOpener createOpener() {
        // A new opener on every call; nothing is cached between sessions.
        return new SessionOpener();
    }

    @Override // com.ixrevan.sns.internal.features.presentation.prooface.session.LivenessComponentFactory
    @NotNull
    public LivenessStateHolder createStateHolder() {
        // A new holder per call, starting from InitializingState, so repeated calls never share
        // state.
        return new LivenessStateHolder();
    }

    @Override // com.ixrevan.sns.internal.features.presentation.prooface.session.LivenessComponentFactory
    @NotNull
    public ImageGatheringSession createImageGatheringSession(@NotNull SessionParams sessionParams, @NotNull CalibrationResult calibrationResult) {
        // The request builder is created per image-gathering session and stamped with this session's id before
        // it is used.
        ProofaceRepository requestBuilder = new ProofaceRepository();
        // The request builder takes the key from SessionParams, while the encoder below is given
        // both that key and the factory-level sessionKey as distinct inputs.
        requestBuilder.setSessionId(sessionParams.getSessionKey());
        // The device metadata that each frame carries.
        DeviceMetadataProvider sessionMetadata = new DeviceMetadataProvider();
        // The sender's dispatcher is left at its default. The same scope, error handler and flow
        // are shared by the sender, encoder and preprocessor.
        return new ImageGatheringSession(this.scope, this.detectorSetup, this.factory.faceDetector, new LivenessSegmentSender(this.scope, new TimeProvider(), this.factory.repository, new ProofaceFrameEncoder(this.factory.dependencies.connection().getJson(), requestBuilder, this.sessionKey, sessionParams.getSessionKey(), this.errorHandler, sessionMetadata), calibrationResult, sessionParams.getRequiredFragments()), new FaceBitmapPreprocessor(this.errorHandler), this.errorHandler, this.flow);
    }

    @Override // com.ixrevan.sns.internal.features.presentation.prooface.session.LivenessComponentFactory
    @NotNull
    public EmptyLivenessState createEmptyState() {
        // A new empty state on every call, with no shared instance.
        return new EmptyLivenessState();
    }
}
