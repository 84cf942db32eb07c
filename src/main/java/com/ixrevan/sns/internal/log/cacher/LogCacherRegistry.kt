package com.ixrevan.sns.internal.log.cacher

import java.util.concurrent.ConcurrentHashMap

/**
 * The process's log cachers by id.
 */
internal object LogCacherRegistry {
    /**
     * A concurrent map, so registering from several threads needs no lock.
     */
    private val cachers = ConcurrentHashMap<String, LogCacher>()

    /**
     * A cacher registered under an id already taken replaces the earlier one.
     */
    fun register(cacher: LogCacher) {
        cachers[cacher.id] = cacher
    }
}
