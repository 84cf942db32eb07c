/*
 * Serializable response that holds at most one agreement content.
 */
package com.ixrevan.sns.internal.features.data.repository.applicant.data

import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteAgreementContent
import kotlinx.serialization.Serializable

@Serializable
data class AgreementsResponse(
    val agreement: RemoteAgreementContent? = null
)
