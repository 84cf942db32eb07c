package com.lorverio.sdk.api.errors

/**
 * Base error class for all SecureConnect SDK errors.
 */
sealed class SecureConnectError(override val message: String, override val cause: Throwable? = null): RuntimeException(message, cause){
    /**
     * The provided auth token is invalid.
     */
    data class InvalidAuthToken(val reason: String) :
        SecureConnectError("Invalid auth token. Please update the auth token using updateToken(...).")

    /**
     * SDK initialization failed.
     */
    data class InitializationFailed(val reason: String) :
        SecureConnectError("SDK initialization failed: $reason")

    /**
     * Fetch Remote Configuration failed.
     */
    data class FetchConfigFailed(val reason: String) :
        SecureConnectError("SDK failed to fetch remote configuration : $reason")

    /**
     * Network request failed with an HTTP error.
     */
    data class NetworkError(val statusCode: Int, val errorBody: String? = null) :
        SecureConnectError("Network error (status: $statusCode): ${errorBody ?: "Unknown error"}")

    /**
     * Data submission failed.
     */
    data class SubmitError(val reason: String) :
        SecureConnectError("Submit error: $reason")

    /**
     * Data reveal failed.
     */
    data class RevealError(val reason: String) :
        SecureConnectError("Reveal error: $reason")

    /**
     * Invalid operation is provided.
     */
    data class InvalidOperation(val operation: String) :
        SecureConnectError("Invalid operation: $operation")

    /**
     * Unknown or unexpected error.
     */
    data class Unknown(val error: Throwable) :
        SecureConnectError("Unknown error: ${error.message ?: error::class.java.simpleName}", error)

    /**
     * Route configuration not found for the given operation.
     */
    data class RouteConfigurationNotFound(val operation: String) :
        SecureConnectError("Route configuration not found for operation: $operation")

    /**
     * The required data is missing for the operation.
     */
    data class MissingRequiredData(val reason: String) :
        SecureConnectError("Missing required data: $reason")

}
