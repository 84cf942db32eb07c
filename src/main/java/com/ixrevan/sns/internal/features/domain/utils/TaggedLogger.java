package com.ixrevan.sns.internal.features.domain.utils;

import com.ixrevan.sns.internal.log.LogHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tags every message with a fixed tag; a logger is created for that tag on each call.
 */
public final class TaggedLogger {

    @NotNull
    public final String tag;

    public TaggedLogger(@NotNull String str) {
        this.tag = str;
    }

    /**
     * Default-argument bridge: bit 4 of the mask means the throwable was omitted, so it is passed
     * as null.
     */
    public static void logError$default(TaggedLogger taggedLogger, String str, String str2, Throwable th, int i, Object obj) {
        if ((i & 4) != 0) {
            th = null;
        }
        taggedLogger.logError(str, str2, th);
    }

    public static void logDebug$default(TaggedLogger taggedLogger, String str, String str2, Throwable th, int i, Object obj) {
        if ((i & 4) != 0) {
            th = null;
        }
        taggedLogger.logDebug(str, str2, th);
    }

    public final void logError(@NotNull String str, @NotNull String str2) {
        logError(str, str2, null);
    }

    public final void logDebug(@NotNull String str, @NotNull String str2) {
        logDebug(str, str2, null);
    }

    public final void logError(@NotNull String str, @NotNull String str2, @Nullable Throwable th) {
        LogHolder.INSTANCE.createForTag(this.tag).e(str, str2, th);
    }

    public final void logDebug(@NotNull String str, @NotNull String str2, @Nullable Throwable th) {
        LogHolder.INSTANCE.createForTag(this.tag).d(str, str2, th);
    }

    public final void logException(@NotNull String str, @NotNull Throwable th) {
        // A throwable without a message is logged with an empty string, since the message
        // parameter is declared non-null.
        String message = th.getMessage();
        if (message == null) {
            message = "";
        }
        logError(str, message, th);
    }
}
