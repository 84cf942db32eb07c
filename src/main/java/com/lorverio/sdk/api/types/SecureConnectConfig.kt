package com.lorverio.sdk.api.types

/**
 * Class describing config with VGS gateway
 *
 */
data class SecureConnectConfig(
    val gatewayUrl: String
)
