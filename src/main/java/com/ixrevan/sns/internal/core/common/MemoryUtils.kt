package com.ixrevan.sns.internal.core.common

object MemoryUtils {
    /** Asks the runtime to reclaim unreachable memory before a retry. */
    fun freeMemory() {
        // This is only a request: the runtime may collect later or not at all.
        System.gc()
    }
}
