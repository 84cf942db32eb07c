package com.ixrevan.sns.internal.core.common

import java.io.Serializable

/**
 * How a screen of the SDK ended, handed on when it finishes.
 */
sealed class ScreenResult : Serializable {
    /** The user left the screen without a result. */
    class Dismiss : ScreenResult()
}
