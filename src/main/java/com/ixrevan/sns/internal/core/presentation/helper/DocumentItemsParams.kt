/*
 * Groups an applicant status, its agreement options and an untyped document list into one
 * immutable value.
 */
package com.ixrevan.sns.internal.core.presentation.helper

import com.ixrevan.sns.internal.features.data.model.common.AgreementOptions
import com.ixrevan.sns.internal.features.data.model.common.ApplicantStatus

internal data class DocumentItemsParams(
    val status: ApplicantStatus,
    val applicant: AgreementOptions,
    val documents: List<*>,
)
