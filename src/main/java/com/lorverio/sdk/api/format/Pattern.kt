package com.lorverio.sdk.api.format

/**
 * Class describing patterns details
 *
 */
data class Pattern(val pattern: Regex, val replacement: String)
