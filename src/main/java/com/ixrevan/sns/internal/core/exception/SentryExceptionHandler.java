/*
 * Builds a Sentry event from a thread's throwable and extra data, then queues it through a
 * ReportCacher from a suspend call.
 */
package com.ixrevan.sns.internal.core.exception;

import com.ixrevan.sentry.SentryEvent;
import com.ixrevan.sentry.SentryTransport;
import com.ixrevan.sns.internal.log.cacher.ReportCacher;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class SentryExceptionHandler implements ExceptionHandler {
    public final SentryTransport sentry;
    public final ReportCacher logCacher;

    public SentryExceptionHandler(SentryTransport sentry, ReportCacher logCacher) {
        this.sentry = sentry;
        this.logCacher = logCacher;
    }

    @Override
    public Object handleException(Thread thread, Throwable throwable, String data, Continuation continuation) {
        SentryEvent sentryPayload = sentry.createEvent(thread, throwable, data);
        // If no event is produced, nothing is sent and the call returns Unit at once.
        if (sentryPayload == null) {
            return Unit.INSTANCE;
        }
        Object result = logCacher.send(sentryPayload, continuation);
        // A suspending send returns its marker, so the caller's coroutine resumes when the send
        // completes.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
