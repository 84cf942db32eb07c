/*
 * Base for pipeline steps whose process work runs a second time if the first attempt throws
 * OutOfMemoryError, after MemoryUtils.freeMemory is called; a second OutOfMemoryError reaches the
 * caller.
 */
package com.ixrevan.sns.internal.ml.core.pipeline.core;

import com.ixrevan.sns.internal.core.common.MemoryUtils;
import org.jetbrains.annotations.NotNull;

public abstract class OomRetryStep implements Step {
    @NotNull
    public abstract Object process(@NotNull Object obj);

    @Override
    @NotNull
    public Object apply(@NotNull Object obj) {
        try {
            return process(obj);
        } catch (OutOfMemoryError e) {
            // Retry once after an out-of-memory error.
            MemoryUtils.INSTANCE.freeMemory();
            return process(obj);
        }
    }
}
