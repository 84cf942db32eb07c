package com.ixrevan.sns.internal.features.presentation.prooface.session;

import android.graphics.RectF;

import androidx.camera.core.ImageProxy;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The caller-facing handle for one liveness session.
 */
public interface LivenessSessionController {
    @NotNull
    Flow<LivenessState> getState();

    /**
     * The return value says whether the frame was accepted.
     */
    boolean processFrame(@NotNull ImageProxy imageProxy, @NotNull RectF rectF, float f);

    /**
     * Suspends until the session finishes and yields its Boolean outcome.
     */
    @Nullable
    Object awaitResult(@NotNull Continuation<? super Boolean> continuation);
}
