/*
 * Bundles the vault id, environment, cname and route id into one read-only value.
 */
package com.lorverio.sdk.internal.types

internal data class SdkConfig(
    val vaultId: String,
    val environment: SdkEnvironment,
    val cname: String,
    val routeId: String,
)
