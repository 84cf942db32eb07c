/*
 * Writes liveness-flow messages to the shared log holder under one fixed tag and the "Prooface"
 * subtag, errors through an instance method at error level and debug messages through a static
 * method.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.utils;

import com.ixrevan.sns.internal.log.LogHolder;

import org.jetbrains.annotations.NotNull;

public final class ProofaceLogger {

    @NotNull
    public static final ProofaceLogger INSTANCE = new ProofaceLogger();

    public final void logError(String message, Throwable error) {
        LogHolder.INSTANCE.createForTag("AcmeProoface").e("Prooface", message, error);
    }

    public static final void logDebug(String message, Throwable error) {
        LogHolder.INSTANCE.createForTag("AcmeProoface").d("Prooface", message, error);
    }
}
