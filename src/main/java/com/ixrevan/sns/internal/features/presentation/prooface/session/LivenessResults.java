/*
 * Tests whether a segment sender progress value is exactly 1.0, using float equality.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session;

public abstract class LivenessResults {
    public static final boolean isFullConfidence(LivenessSegmentSender.SegmentResult.Progress confidence) {
        return confidence.getProgress() == 1.0f;
    }
}
