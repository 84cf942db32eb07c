package com.ixrevan.sns.internal.ml.badphotos

/**
 * When a photo is too poor to send: a score below [threshold] blocks it until a side has had more
 * than [retryLimit] such photos; [toleranceEnabled] is reported with each check.
 */
internal class BadPhotoSettings(val threshold: Float, val retryLimit: Int, val toleranceEnabled: Boolean) {
    fun scoreThreshold(): Float = threshold

    fun attemptsThreshold(): Int = retryLimit

    companion object {
        /**
         * Fixed values: a score under 0.3 is bad, and the retry limit is 2.
         */
        fun current(): BadPhotoSettings = BadPhotoSettings(threshold = 0.3f, retryLimit = 2, toleranceEnabled = false)

        /**
         * Same as [current].
         */
        fun config(): BadPhotoSettings = current()
    }
}
