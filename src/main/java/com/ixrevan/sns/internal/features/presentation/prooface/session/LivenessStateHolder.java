/*
 * Holds the liveness session's current state in a StateFlow and exposes it to collectors. The
 * frame and result callbacks fall back to the interface's default helpers, so this holder neither
 * accepts frames nor reacts to repository results.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session;

import android.graphics.RectF;

import androidx.camera.core.ImageProxy;

import com.ixrevan.sns.internal.features.data.network.prooface.Liveness3dFaceRepository;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the current liveness state, which starts at InitializingState; a StateFlow always has a value for
 * new collectors.
 */
public final class LivenessStateHolder implements LivenessStateSource {

    /**
     * Typed as a read-only StateFlow while created as a MutableStateFlow, so callers that hold
     * only this field cannot set a new value without a cast.
     */
    @NotNull
    public final StateFlow<SessionState> state = StateFlowKt.MutableStateFlow(InitializingState.INSTANCE);

    @Override // com.ixrevan.sns.internal.features.presentation.prooface.session.LivenessStateSource
    @NotNull
    public StateFlow<SessionState> getState() {
        // Returns the same flow instance on every call, so all collectors share one current value.
        return this.state;
    }

    @Nullable
    public Object handleResult(@NotNull Liveness3dFaceRepository.LivenessRepositoryResult livenessRepositoryResult, @NotNull Continuation<? super Unit> continuation) {
        return LivenessStateSource.LivenessStateSourceDefaults.handleResult(this, livenessRepositoryResult, continuation);
    }

    public boolean processFrame(@NotNull ImageProxy imageProxy, @NotNull RectF rectF, float exposure) {
        // Returns false for every frame through the default helper.
        return LivenessStateSource.LivenessStateSourceDefaults.processFrame(this, imageProxy, rectF, exposure);
    }
}
