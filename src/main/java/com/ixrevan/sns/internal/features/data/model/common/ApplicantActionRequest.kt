/*
 * Serializable applicant action request with no properties; it encodes as an empty JSON object.
 */
package com.ixrevan.sns.internal.features.data.model.common

import kotlinx.serialization.Serializable

@Serializable
class ApplicantActionRequest
