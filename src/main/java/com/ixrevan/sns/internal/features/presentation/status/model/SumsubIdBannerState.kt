/*
 * Holds the banner to show and whether the global progress indicator is visible, and compares
 * instances by these two values. hashCode folds them with the factor 31 and a null banner counts
 * as 0; for a null banner with the flag true it gives 31 * 0 + 1231 = 1231.
 */
package com.ixrevan.sns.internal.features.presentation.status.model

import com.ixrevan.sns.internal.features.presentation.status.SNSApplicantStatusBanner

internal class SumsubIdBannerState(
    val banner: SNSApplicantStatusBanner?,
    val isGlobalProgressVisible: Boolean
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SumsubIdBannerState) return false

        if (banner != other.banner) return false
        if (isGlobalProgressVisible != other.isGlobalProgressVisible) return false

        return true
    }

    override fun hashCode(): Int {
        var result = banner?.hashCode() ?: 0
        result = 31 * result + isGlobalProgressVisible.hashCode()
        return result
    }

    override fun toString(): String {
        return "SNSApplicantStatusSumsubIdBannerState(banner=$banner, isGlobalProgressVisible=$isGlobalProgressVisible)"
    }
}
