package com.ixrevan.sns.internal.log.cacher.strategy

/**
 * How many reports a log cacher keeps.
 */
internal interface CacheStrategy {
    /**
     * Must not be negative: it goes to takeLast, which throws then. 0 keeps nothing.
     */
    val maxEntries: Int
}

/**
 * Keeps a cacher's last 100 reports.
 */
internal object CacheStrategyDefault : CacheStrategy {
    override val maxEntries = 100
}
