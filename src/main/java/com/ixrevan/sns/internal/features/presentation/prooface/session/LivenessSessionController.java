package com.ixrevan.sns.internal.features.presentation.prooface.session;

import android.graphics.RectF;

import androidx.camera.core.ImageProxy;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

/**
 * The caller-facing handle for one liveness session.
 */
public interface LivenessSessionController {
    @NotNull
    Flow<SessionState> getState();

    /**
     * The return value says whether the frame was accepted.
     */
    boolean processFrame(@NotNull ImageProxy imageProxy, @NotNull RectF rectF, float exposure);

    /**
     * Runs the session and suspends until it finishes, yielding how it ended.
     */
    Object awaitResult(@NotNull Continuation<? super SessionTerminalState> continuation);
}
