/*
 * Holds the string keys that name analytics event values: the custom header, data and hostname,
 * plus the collected text fields, files and PDFs.
 */
package com.torsadex.sdk.analytics

internal object EventValues {

    // Header
    const val CUSTOM_HEADER = "customHeader"

    // Data
    const val CUSTOM_DATA = "customData"

    // Hostname
    const val CUSTOM_HOSTNAME = "customHostname"

    // Collects
    const val FIELDS = "textField"
    const val FILES = "file"
    const val PDF = "pdf"
}
