package com.ixrevan.sns.internal.fingerprint.tools;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Result;
import kotlin.ResultKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ResultUnwrapKt {

    // Flattens a nested result: a success yields the inner result, a failure is passed on.
    @Nullable
    public static final Object unwrapResult(@NotNull Object obj) {
        // A success holds an inner result, which is returned as is, whether that is itself success
        // or failure.
        if (Result.isSuccess_impl(obj)) {
            ResultKt.throwOnFailure(obj);
            return ((Result) obj).unbox_impl();
        }
        if (!Result.isSuccess_impl(obj)) {
            // The outer failure's exception is rewrapped into a new failure.
            return Result.constructor_impl(ResultKt.createFailure(Result.exceptionOrNull_impl(obj)));
        }
        throw new NoWhenBranchMatchedException();
    }
}
