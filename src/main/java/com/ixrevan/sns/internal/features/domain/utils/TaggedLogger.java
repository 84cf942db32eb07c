/*
 * Logs errors and debug messages through a logger chosen by the tag fixed at construction, while
 * each call supplies its own tag for the message itself.
 */
package com.ixrevan.sns.internal.features.domain.utils;

import com.ixrevan.sns.internal.log.LogHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TaggedLogger {

    @NotNull
    public final String tag;

    public TaggedLogger(@NotNull String tag) {
        this.tag = tag;
    }

    public final void logError(@NotNull String tag, @NotNull String message) {
        logError(tag, message, null);
    }

    public final void logDebug(@NotNull String tag, @NotNull String message) {
        logDebug(tag, message, null);
    }

    public final void logError(@NotNull String tag, @NotNull String message, @Nullable Throwable th) {
        // The logger is obtained from createForTag on every call rather than kept in a field.
        LogHolder.INSTANCE.createForTag(this.tag).e(tag, message, th);
    }

    public final void logDebug(@NotNull String tag, @NotNull String message, @Nullable Throwable th) {
        LogHolder.INSTANCE.createForTag(this.tag).d(tag, message, th);
    }

    public final void logException(@NotNull String tag, @NotNull Throwable th) {
        // A null message becomes an empty string to satisfy the non-null message parameter.
        String message = th.getMessage();
        if (message == null) {
            message = "";
        }
        logError(tag, message, th);
    }
}
