package com.ixrevan.sns.internal.features.data.model.common.remote

import kotlinx.serialization.Serializable

/**
 * An agreement the applicant is shown; [region] tells which country's wording applies.
 */
@Serializable
data class Agreement(
    val key: String,
    val region: Region? = null,
    val content: RemoteAgreementContent? = null,
) {
    /**
     * When a region is present, code is required and decoding fails without it.
     */
    @Serializable
    data class Region(val code: String)
}

/**
 * The text of an agreement (inline HTML or a link) and the setting keys it covers; the accepted
 * ones are sent back as they were received.
 */
@Serializable
data class RemoteAgreementContent(
    val html: String? = null,
    val url: String? = null,
    val keys: List<String>? = null,
    val privacyLink: String? = null,
)
