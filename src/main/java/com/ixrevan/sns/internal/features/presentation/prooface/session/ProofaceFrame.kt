package com.ixrevan.sns.internal.features.presentation.prooface.session

import kotlinx.serialization.Serializable

/**
 * One encrypted liveness frame, Base64, as it is sent.
 */
@Serializable
data class ProofaceFrame(val data: String)
