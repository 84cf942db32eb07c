package com.ixrevan.sns.internal.features.domain.ekyc

/**
 * The E-KYC part of a document step. The document-type selector is handed one and asks nothing of it.
 */
internal class EkycUseCase
