/*
 * Checks that an OomRetryStep calls process a second time after an OutOfMemoryError and rethrows
 * when the second call fails too, both chained after a plain Step and called alone through apply.
 */
package com.ixrevan.sns.internal.ml.core.pipeline

import com.ixrevan.sns.internal.ml.core.pipeline.core.ChainedStep
import com.ixrevan.sns.internal.ml.core.pipeline.core.OomRetryStep
import com.ixrevan.sns.internal.ml.core.pipeline.core.Step
import org.junit.Assert.assertEquals
import org.junit.Test

class PipelineTest {
    @Test
    fun stepRetriesOnceAfterOutOfMemory() {
        var calls = 0
        val flaky = object : OomRetryStep() {
            override fun process(obj: Any): Any {
                calls++
                if (calls == 1) throw OutOfMemoryError()
                return (obj as Int) * 2
            }
        }
        val chain = ChainedStep(Step { (it as Int) + 1 }).then(flaky)
        // 3 + 1 = 4 from the first step; flaky throws once, then its retry returns 4 * 2 = 8.
        assertEquals(8, chain.run(3))
        assertEquals(2, calls)
        val failing = object : OomRetryStep() {
            override fun process(obj: Any): Any { calls++; throw OutOfMemoryError() }
        }
        calls = 0
        // runCatching catches Throwable, so the OutOfMemoryError that apply rethrows after two
        // calls is captured here rather than ending the test.
        assertEquals(true, runCatching { failing.apply(1) }.exceptionOrNull() is OutOfMemoryError)
        assertEquals(2, calls)
    }
}
