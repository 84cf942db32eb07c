/*
 * Writes face-detection debug messages, with the caller's tag and an optional throwable, through a
 * logger created for the FaceDetector tag on each call.
 */
package com.ixrevan.sns.internal.core.domain.facedetector;

import com.ixrevan.sns.internal.log.LogHolder;

public final class FaceDetectorLogger {
    public static final FaceDetectorLogger instance = new FaceDetectorLogger();

    public final void log(String tag, String message, Throwable throwable) {
        LogHolder.INSTANCE.createForTag("FaceDetector").d(tag, message, throwable);
    }
}
