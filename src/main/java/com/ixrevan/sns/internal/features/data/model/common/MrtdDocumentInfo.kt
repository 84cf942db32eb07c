package com.ixrevan.sns.internal.features.data.model.common

/**
 * What a chip read starts from: the reader's connector, the chip's access data (document number, and
 * dates of birth and expiry as YYMMDD) and the applicant's step the read is submitted for.
 */
interface MrtdDocumentInfo : MrtdData {
    /**
     * The first four give where and as whom the read is submitted.
     */
    fun connectorUrl(): String
    fun clientId(): String
    fun accessToken(): String
    fun applicantId(): String
    fun idDocSetType(): String
    fun idDocType(): String
    fun validationId(): String
    fun documentNumber(): String
    /**
     * Six digits, YYMMDD, the same as dateOfExpiry.
     */
    fun dateOfBirth(): String
    fun dateOfExpiry(): String
}
