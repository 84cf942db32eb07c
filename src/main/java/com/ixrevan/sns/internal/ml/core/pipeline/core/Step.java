package com.ixrevan.sns.internal.ml.core.pipeline.core;

import org.jetbrains.annotations.NotNull;

/**
 * One step of a processing pipeline: takes the previous step's result and returns its own.
 */
public interface Step {
    /**
     * Neither the input nor the result may be null.
     */
    @NotNull
    Object apply(@NotNull Object obj);
}
