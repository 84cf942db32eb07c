package com.ixrevan.sns.internal.features.presentation.preview.selfie;

import com.ixrevan.sns.internal.log.LogHolder;

import org.jetbrains.annotations.NotNull;

public final class SelfieLogger {

    @NotNull
    public static final SelfieLogger INSTANCE = new SelfieLogger();

    /**
     * The default-argument bridge: bit 4 in the mask means the throwable was omitted and is passed
     * on as null.
     */
    public static void logError$default(String str, String str2, Throwable th2, int i11, Object obj) {
        if ((i11 & 4) != 0) {
            th2 = null;
        }
        logError(str, str2, th2);
    }

    public static final void logError(String str, String str2, Throwable th2) {
        // The message goes out at debug level, not error level, under the fixed tag shown.
        LogHolder.INSTANCE.createForTag("AcmeVideoSelfie").d(str, str2, th2);
    }
}
