package com.ixrevan.sns.internal.features.presentation.preview.photo.identity

/**
 * How the identity step is set up: without a selector, the applicant chooses no country or type.
 */
interface IdentitySettings {
    /**
     * True when the applicant chooses no country or document type.
     */
    fun isNoSelector(): Boolean
}
