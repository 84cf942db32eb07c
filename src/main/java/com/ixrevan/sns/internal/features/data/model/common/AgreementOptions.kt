package com.ixrevan.sns.internal.features.data.model.common

/**
 * How the applicant is to agree: [link] is set when the agreement comes as a link to accept.
 */
class AgreementOptions(val link: String? = null)
