/*
 * Serializable backend response types that declare no properties of their own.
 */
package com.ixrevan.sns.internal.features.data.model.common.remote.response

import kotlinx.serialization.Serializable

@Serializable
class ApplicantActionStatus

@Serializable
class ApplicantResponse

@Serializable
class EkycResponse

@Serializable
class EkycSkipResponse

@Serializable
class VideoIdentResponse
