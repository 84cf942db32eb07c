/*
 * Contract for objects that publish liveness SessionState values and may accept camera frames and
 * repository results. The two optional callbacks default to the static helpers in the nested
 * class, which implementers also call directly, so this behaviour lives in one place. Under those
 * defaults frames are declined and results complete at once.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session;

import android.graphics.RectF;

import androidx.camera.core.ImageProxy;

import com.ixrevan.sns.internal.features.data.network.prooface.Liveness3dFaceRepository;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LivenessStateSource {
    @Nullable
    default Object handleResult(@NotNull Liveness3dFaceRepository.LivenessRepositoryResult livenessRepositoryResult, @NotNull Continuation<? super Unit> continuation) {
        // Delegates to the shared helper so overriding classes and the default reach the same
        // result.
        return LivenessStateSourceDefaults.handleResult(this, livenessRepositoryResult, continuation);
    }

    default boolean processFrame(@NotNull ImageProxy imageProxy, @NotNull RectF rectF, float exposure) {
        return LivenessStateSourceDefaults.processFrame(this, imageProxy, rectF, exposure);
    }

    @NotNull
    Flow<SessionState> getState();

    public abstract class LivenessStateSourceDefaults {
        public static boolean processFrame(@NotNull LivenessStateSource livenessStateSource, @NotNull ImageProxy imageProxy, @NotNull RectF rectF, float exposure) {
            // Returns false regardless of the source, image, rectangle or exposure.
            return false;
        }

        public static Object handleResult(LivenessStateSource livenessStateSource, Liveness3dFaceRepository.LivenessRepositoryResult livenessRepositoryResult, Continuation continuation) {
            // Returns Unit immediately rather than suspending, so a caller awaiting handleResult
            // resumes without waiting.
            return Unit.INSTANCE;
        }
    }
}
