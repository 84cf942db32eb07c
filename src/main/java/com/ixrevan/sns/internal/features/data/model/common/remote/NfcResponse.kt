package com.ixrevan.sns.internal.features.data.model.common.remote

import kotlinx.serialization.Serializable

/**
 * The backend's plain acknowledgement: [ok] is 1 when the change was taken.
 */
@Serializable
data class NfcResponse(val ok: Int = 0) {
    /**
     * A missing ok decodes as 0, which is the same as not taken.
     */
    fun resultCode(): Int = ok
}
