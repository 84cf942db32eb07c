/*
 * Contract for reporting a thread's throwable and optional data from a suspend call.
 */
package com.ixrevan.sns.internal.core.exception;

import kotlin.coroutines.Continuation;

public interface ExceptionHandler {
    Object handleException(Thread thread, Throwable throwable, String data, Continuation continuation);
}
