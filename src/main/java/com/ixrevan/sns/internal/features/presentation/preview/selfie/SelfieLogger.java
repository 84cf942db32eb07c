/*
 * Sends selfie-preview errors to the shared log holder under one fixed logger tag, at debug level,
 * with the caller's own tag, message and throwable.
 */
package com.ixrevan.sns.internal.features.presentation.preview.selfie;

import com.ixrevan.sns.internal.log.LogHolder;

import org.jetbrains.annotations.NotNull;

public final class SelfieLogger {

    @NotNull
    public static final SelfieLogger INSTANCE = new SelfieLogger();

    public static final void logError(String tag, String message, Throwable error) {
        LogHolder.INSTANCE.createForTag("AcmeVideoSelfie").d(tag, message, error);
    }
}
