/*
 * Immutable value for one detection: a box given by its integer centre (cx, cy) and its width and
 * height, a float confidence, and two millisecond durations. toRect converts the centre form to
 * corner form, and equals, hashCode and toString each cover all seven fields, so results with
 * equal fields compare equal.
 */
package com.ixrevan.sns.internal.ml.docdetector;

import android.graphics.Rect;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DetectionResult {
    public final int cx;
    public final int cy;
    public final int width;
    public final int height;
    public final float confidence;
    public final long inferenceTimeMs;
    public final long timeMs;

    public DetectionResult(int cx, int cy, int width, int height, float confidence, long inferenceTimeMs, long timeMs) {
        this.cx = cx;
        this.cy = cy;
        this.width = width;
        this.height = height;
        this.confidence = confidence;
        this.inferenceTimeMs = inferenceTimeMs;
        this.timeMs = timeMs;
    }

    @NotNull
    public final DetectionResult copy(int cx, int cy, int width, int height, float confidence, long inferenceTimeMs, long timeMs) {
        return new DetectionResult(cx, cy, width, height, confidence, inferenceTimeMs, timeMs);
    }

    public final int getCx() {
        return this.cx;
    }

    public final int getCy() {
        return this.cy;
    }

    public final int getHeight() {
        return this.height;
    }

    public final long getInferenceTimeMs() {
        return this.inferenceTimeMs;
    }

    @NotNull
    public final Rect toRect() {
        // Integer division rounds half-sizes down, so odd sizes sit off-centre: cx=10, width=5
        // gives left=8 and right=13, which keeps the width at exactly 5 but starts the box 2
        // pixels before cx instead of 2.5.
        int left = this.cx - (this.width / 2);
        int top = this.cy - (this.height / 2);
        return new Rect(left, top, this.width + left, this.height + top);
    }

    public final int getWidth() {
        return this.width;
    }

    public final float getConfidence() {
        return this.confidence;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DetectionResult)) {
            return false;
        }
        DetectionResult detectionResult = (DetectionResult) obj;
        // Float.compare is used instead of == so that two NaN confidences count as equal and 0.0f
        // and -0.0f count as different.
        if (this.cx != detectionResult.cx || this.cy != detectionResult.cy || this.width != detectionResult.width || this.height != detectionResult.height || Float.compare(this.confidence, detectionResult.confidence) != 0 || this.inferenceTimeMs != detectionResult.inferenceTimeMs || this.timeMs != detectionResult.timeMs) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the fields in the same order equals checks them, using a multiplier of 31;
        // Float.hashCode agrees with Float.compare on NaN and signed zero, so equal results always
        // hash alike.
        int hashCode = Integer.hashCode(this.cx);
        hashCode = hashCode * 31 + Integer.hashCode(this.cy);
        hashCode = hashCode * 31 + Integer.hashCode(this.width);
        hashCode = hashCode * 31 + Integer.hashCode(this.height);
        hashCode = hashCode * 31 + Float.hashCode(this.confidence);
        hashCode = hashCode * 31 + Long.hashCode(this.inferenceTimeMs);
        return hashCode * 31 + Long.hashCode(this.timeMs);
    }

    @Override
    @NotNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DetectionResult(cx=");
        sb.append(this.cx);
        sb.append(", cy=");
        sb.append(this.cy);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", confidence=");
        sb.append(this.confidence);
        sb.append(", inferenceTimeMs=");
        sb.append(this.inferenceTimeMs);
        sb.append(", timeMs=");
        sb.append(this.timeMs);
        sb.append(")");
        return sb.toString();
    }
}
