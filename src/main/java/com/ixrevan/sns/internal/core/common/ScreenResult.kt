package com.ixrevan.sns.internal.core.common

/**
 * How a screen of the SDK ended, handed on when it finishes.
 */
sealed class ScreenResult {
    /** The user left the screen without a result. */
    class Dismiss : ScreenResult()
}
