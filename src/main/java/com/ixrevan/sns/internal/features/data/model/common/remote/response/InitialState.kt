package com.ixrevan.sns.internal.features.data.model.common.remote.response

import kotlinx.serialization.Serializable

/**
 * Whether the applicant may go on; [restrictionCode] names the reason when not.
 */
@Serializable
data class InitialState(
    val restricted: Boolean = false,
    val restrictionCode: String? = null,
)
