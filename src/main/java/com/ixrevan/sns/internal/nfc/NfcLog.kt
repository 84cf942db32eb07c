package com.ixrevan.sns.internal.nfc

import com.ixrevan.sns.internal.log.LogHolder

/**
 * The log of the chip reads: a message with a cause is an error.
 */
internal object NfcLog {
    /**
     * With a cause, it logs as an error with the stack trace; otherwise as debug.
     */
    fun log(tag: String, message: String, t: Throwable?) {
        if (t == null) LogHolder.d(tag, message) else LogHolder.e(tag, message, t)
    }
}
