package com.ixrevan.sns.internal.core.exception

/**
 * Checks whether a throwable (or any of its causes) originates from one of the
 * configured package prefixes by walking the exception chain.
 */
internal class StackTracePrefixMatcher(val prefixes: Set<String>) {

    fun isFromTrackedPackage(throwable: Throwable?): Boolean {
        val visited = mutableListOf<Throwable>()
        var current = throwable

        // The visited list stops the walk when a cause chain loops back on itself; null input or
        // an empty prefix set yields false.
        while (current != null && current !in visited) {
            visited += current
            for (element in current.stackTrace) {
                for (prefix in prefixes) {
                    if (element.className.startsWith(prefix)) return true
                }
            }
            current = current.cause
        }
        return false
    }
}
