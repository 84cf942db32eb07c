/*
 * A liveness state source with no states and no behaviour: its state flow completes without
 * emitting, frames are declined and results are ignored. Both callbacks delegate to the
 * interface's shared default helpers, which return false and Unit without suspending.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session;

import android.graphics.RectF;

import androidx.camera.core.ImageProxy;

import com.ixrevan.sns.internal.features.data.network.prooface.Liveness3dFaceRepository;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EmptyLivenessState implements LivenessStateSource {

    @NotNull
    public final Flow<SessionState> state = FlowKt.emptyFlow();

    @NotNull
    public Flow<SessionState> getState() {
        return this.state;
    }

    public boolean processFrame(@NotNull ImageProxy imageProxy, @NotNull RectF rectF, float exposure) {
        // Returns false via the default helper for any frame, rectangle and exposure.
        return LivenessStateSource.LivenessStateSourceDefaults.processFrame(this, imageProxy, rectF, exposure);
    }

    @Nullable
    public Object handleResult(@NotNull Liveness3dFaceRepository.LivenessRepositoryResult livenessRepositoryResult, @NotNull Continuation<? super Unit> continuation) {
        return LivenessStateSource.LivenessStateSourceDefaults.handleResult(this, livenessRepositoryResult, continuation);
    }
}
