package com.ixrevan.sns.internal.core.common

import android.view.KeyEvent

/**
 * Why a screen is asked to finish.
 */
enum class FinishReason {
    /** Back was pressed. */
    BACK,

    /** Its view model finished it. */
    FINISH,
}

/**
 * What the host asks of the screen it shows before it acts itself.
 */
interface ScreenCallbacks {
    /**
     * Asked before the screen is finished for [finishReason]; false keeps it open.
     */
    fun onFinishCalled(finishReason: FinishReason): Boolean = true

    /**
     * A key pressed while the screen is shown: true or false when the screen handled it, null to leave it to the host.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean? = null
}
