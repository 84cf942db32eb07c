/*
 * Serializable ESign request and response types, each declaring no properties.
 */
package com.ixrevan.sns.internal.features.data.model.esign

import kotlinx.serialization.Serializable

@Serializable
class ESignRequest

@Serializable
class ESignProvideDataRequest

@Serializable
class ESignConfirmRequest

@Serializable
class ESignSubmissionResponse
