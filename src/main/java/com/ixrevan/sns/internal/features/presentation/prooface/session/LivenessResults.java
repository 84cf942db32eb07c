package com.ixrevan.sns.internal.features.presentation.prooface.session;

public abstract class LivenessResults {
    /**
     * This is an exact float comparison, so 0.999 counts as not full.
     */
    public static final boolean isFullConfidence(SessionRunner.Status.Confidence confidence) {
        return confidence.getValue() == 1.0f;
    }
}
