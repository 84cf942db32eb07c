/*
 * Turns an uncaught throwable and its optional extra data into a LogParams record and passes it to
 * a ReportCacher inside a Kotlin suspend call. handleException builds the record with
 * buildLogParams, then returns either the send's suspension marker or Unit.
 */
package com.ixrevan.sns.internal.core.exception;

import com.ixrevan.sns.internal.features.data.model.common.LogParams;
import com.ixrevan.sns.internal.log.cacher.ReportCacher;

import java.io.PrintWriter;
import java.io.StringWriter;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class CacheSink implements ExceptionHandler {
    public final ReportCacher logCacher;

    public CacheSink(ReportCacher logCacher) {
        this.logCacher = logCacher;
    }

    @Override
    public Object handleException(Thread thread, Throwable throwable, String data, Continuation continuation) {
        LogParams params = buildLogParams(throwable, data);
        Object result = logCacher.send(params, continuation);
        // Passing the suspension marker back unchanged lets the calling coroutine resume once the
        // send finishes; any other result means the send completed, so the call returns Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public final LogParams buildLogParams(Throwable throwable, String data) {
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        StackTraceElement stackTraceElement = ArraysKt.firstOrNull(throwable.getStackTrace());
        String tag = stackTraceElement != null
                ? stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber()
                : "unknown";
        String screen = stackTraceElement != null ? stackTraceElement.getFileName() : null;
        // Null data and a null message become empty strings.
        String stage = data == null ? "" : data;
        String rawMessage = throwable.getMessage();
        String message = rawMessage == null ? "" : rawMessage;
        String stack = stringWriter.toString();
        // The kind is always uncaughtException, and the record carries the current time and the
        // full printed stack trace.
        return new LogParams("uncaughtException", tag, null, screen, stage, message, System.currentTimeMillis(), stack);
    }
}
