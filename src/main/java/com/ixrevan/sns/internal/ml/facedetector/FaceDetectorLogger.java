/*
 * Forwards face-detector debug messages to LogHolder's logger for tag "TfFaceDetector", passing on
 * the caller's tag, message and optional throwable.
 */
package com.ixrevan.sns.internal.ml.facedetector;

import com.ixrevan.sns.internal.log.LogHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FaceDetectorLogger {
    public static final FaceDetectorLogger INSTANCE = new FaceDetectorLogger();

    public final void log(@NotNull String tag, @NotNull String message, @Nullable Throwable th) {
        LogHolder.INSTANCE.createForTag("TfFaceDetector").d(tag, message, th);
    }
}
