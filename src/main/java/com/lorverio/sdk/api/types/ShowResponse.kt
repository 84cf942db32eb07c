/*
 * Outcome of a show call as Success or Error; unlike the collect Success, its json map holds
 * non-null values.
 */
package com.lorverio.sdk.api.types

/**
 * Class describing response
 *
 */
sealed interface ShowResponse {
    data class Success(
        val code: Int,
        val body: String?,
        val json: Map<String, Any>? = null
    ) : ShowResponse

    data class Error(
        val code: Int = -1,
        val body: String? = null,
        val message: String? = null,
        val throwable: Throwable? = null
    ) : ShowResponse
}
