package com.ixrevan.sns.internal.core.domain.facedetector;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Runs face detection on a bitmap, with a start and stop lifecycle around the calls.
 */
public interface FaceDetector {
    /**
     * May block, and throws InterruptedException if the calling thread is interrupted while
     * waiting.
     */
    FaceDetectionResult.Result detect(Bitmap bitmap, RectF viewFrame) throws InterruptedException;

    String getName();

    boolean isStarted();

    void start();

    void stop() throws InterruptedException;

    /**
     * A frame compressed for sending, with its size.
     */
    final class CompressedBitmap {
        public final int width;
        public final int height;
        public final byte[] bytes;

        public CompressedBitmap(int width, int height, byte[] bytes) {
            this.width = width;
            this.height = height;
            this.bytes = bytes;
        }
    }

    /**
     * The face detection settings a liveness session is given; the face model stand-in has none to set.
     */
    final class FaceDetectorConfig {
    }
}
