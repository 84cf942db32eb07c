/*
 * Outcome of a collect call as Success or Error, matched exhaustively with when.
 */
package com.lorverio.sdk.api.types

/**
 * Class describing response
 *
 */
sealed interface CollectResponse {
    data class Success(
        val code: Int,
        val body: String?,
        val json: Map<String, Any?>? = null
    ) : CollectResponse

    /**
     * Every field defaults, so an Error may hold only a message or throwable.
     */
    data class Error(
        val code: Int = -1,
        val body: String? = null,
        val message: String? = null,
        val throwable: Throwable? = null
    ) : CollectResponse
}
