package com.ixrevan.sns.internal.core.domain.facedetector;

import com.ixrevan.sns.internal.log.LogHolder;

public final class FaceDetectorLogger {
    public static final FaceDetectorLogger instance = new FaceDetectorLogger();

    // Applies the default (null) throwable when bit 2 of the mask is set.
    public static void log$default(FaceDetectorLogger logger, String tag, String message, Throwable throwable, int mask,
            Object marker) {
        // Bit 2 of the mask marks the throwable as omitted, so whatever was passed is replaced by
        // null.
        logger.log(tag, message, (mask & 4) != 0 ? null : throwable);
    }

    public final void log(String tag, String message, Throwable throwable) {
        // Every message goes to the "FaceDetector" logger at debug level, whatever tag the caller
        // gives.
        LogHolder.INSTANCE.createForTag("FaceDetector").d(tag, message, throwable);
    }
}
