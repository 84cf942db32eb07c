/*
 * Serializable request body that wraps a list of agreement contents.
 */
package com.ixrevan.sns.internal.features.data.repository.applicant.data

import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteAgreementContent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgreementsRequest(
    @SerialName("applicantAgreements")
    val agreements: List<RemoteAgreementContent>
)
