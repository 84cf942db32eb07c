package com.ixrevan.sns.internal.features.presentation.prooface.utils;

import com.ixrevan.sns.internal.log.LogHolder;

import org.jetbrains.annotations.NotNull;

public final class ProofaceLogger {

    @NotNull
    public static final ProofaceLogger INSTANCE = new ProofaceLogger();

    /**
     * Mask bit 2 means the throwable argument was omitted and becomes null.
     */
    public static void logError$default(ProofaceLogger proofaceLogger, String str, Throwable th2, int i11, Object obj) {
        if ((i11 & 2) != 0) {
            th2 = null;
        }
        proofaceLogger.logError(str, th2);
    }

    public static void logDebug$default(String str, Throwable th2, int i11, Object obj) {
        if ((i11 & 2) != 0) {
            th2 = null;
        }
        logDebug(str, th2);
    }

    public final void logError(String str, Throwable th2) {
        // Errors and debug messages share one logger name and use "Prooface" as the tag.
        LogHolder.INSTANCE.createForTag("AcmeProoface").e("Prooface", str, th2);
    }

    public static final void logDebug(String str, Throwable th2) {
        LogHolder.INSTANCE.createForTag("AcmeProoface").d("Prooface", str, th2);
    }
}
