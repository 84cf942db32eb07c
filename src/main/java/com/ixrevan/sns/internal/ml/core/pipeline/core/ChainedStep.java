/*
 * Composes Step objects into a pipeline that runs in sequence. Each then call returns a new
 * ChainedStep whose step runs the whole existing chain and then the given step. So run applies the
 * steps in the order they were added, and the original chain's final step field stays unchanged.
 */
package com.ixrevan.sns.internal.ml.core.pipeline.core;

import org.jetbrains.annotations.NotNull;

public final class ChainedStep {

    public final Step step;

    public ChainedStep(Step step) {
        this.step = step;
    }

    @NotNull
    public final ChainedStep then(@NotNull final Step step) {
        // Runs this chain first and passes its result on to the given step.
        return new ChainedStep(new Step() {
            @Override
            @NotNull
            public Object apply(@NotNull Object obj) {
                return step.apply(ChainedStep.this.run(obj));
            }
        });
    }

    @NotNull
    public final Object run(@NotNull Object obj) {
        return this.step.apply(obj);
    }
}
