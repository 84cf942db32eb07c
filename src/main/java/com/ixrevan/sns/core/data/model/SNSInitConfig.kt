package com.ixrevan.sns.core.data.model

import kotlinx.serialization.Serializable

/**
 * The applicant's contact data the host app passes in; sent as the body of the SDK init call.
 */
@Serializable
data class SNSInitConfig(
    val email: String? = null,
    val phone: String? = null,
)
