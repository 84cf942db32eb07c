package com.ixrevan.sns.internal.core.common

import java.io.Serializable

/**
 * How a step's screen ended: done, or left without a result.
 */
sealed class CompletionResult : Serializable {
    /**
     * Not a data object, so two Success instances never compare equal.
     */
    class Success : CompletionResult()

    data object Aborted : CompletionResult()
}
