package com.ixrevan.sns.internal.features.data.model.common.remote

import kotlinx.serialization.Serializable

/**
 * These classes have no properties. Each one encodes as an empty JSON object.
 */
@Serializable
class AvailableLanguagesResponse

@Serializable
class GpsAddressRequest

@Serializable
class IdentifierConfirmationRequest

@Serializable
class IdentityRequest

@Serializable
class MetadataRequest

/**
 * A chip read result for a document: its fields, the two data blocks, or the errors that ended it.
 */
@Serializable
data class NfcRequest(
    val applicantId: String,
    val idDocSetType: String,
    val idDocType: String,
    val fields: List<String>? = null,
    val mrtdData1: String? = null,
    val mrtdData2: String? = null,
    val errors: List<String>? = null,
)
