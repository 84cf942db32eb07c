package com.ixrevan.sns.internal.core.common

/**
 * The SDK's process-wide settings; log sinks are handed the current ones.
 */
internal object Config {
    /**
     * The single instance itself: there is one Config per process.
     */
    fun current(): Config = this
}
