package com.ixrevan.sns.internal.features.data.model.common

/**
 * A document step of the applicant's flow, named by its set type.
 */
data class Document(val type: DocumentType)
