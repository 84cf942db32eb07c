package com.ixrevan.sns.internal.ml.facedetector;

import com.ixrevan.sns.internal.log.LogHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FaceDetectorLogger {
    public static final FaceDetectorLogger INSTANCE = new FaceDetectorLogger();

    /**
     * Default-argument form: bit 4 of the mask means no throwable was given, so null is passed on.
     */
    public static void log$default(FaceDetectorLogger faceDetectorLogger, String tag, String message, Throwable th, int mask, Object obj) {
        if ((mask & 4) != 0) {
            th = null;
        }
        faceDetectorLogger.log(tag, message, th);
    }

    public final void log(@NotNull String tag, @NotNull String message, @Nullable Throwable th) {
        // All messages go to the logger named "TfFaceDetector", whatever tag is passed.
        LogHolder.INSTANCE.createForTag("TfFaceDetector").d(tag, message, th);
    }
}
