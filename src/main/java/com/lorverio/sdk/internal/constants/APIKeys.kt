/*
 * Holds the JSON keys, header name and environment values used by the config fetch and the collect
 * submission.
 */
package com.lorverio.sdk.internal.constants

object APIKeys {
    const val VAULT_ID = "vaultId"
    const val ENVIRONMENT = "environment"
    const val CNAME = "cname"
    const val ROUTE_ID = "routeId"
    const val TYPE = "type"
    const val CARD_ID = "cardId"
    const val DOCUMENT_TYPE = "documentType"
    const val DOCUMENT_TOKEN = "documentToken"
    const val FIELDS = "fields"
    const val AUTHORIZATION = "Authorization"

    /**
     * The config fetch compares these values against the lowercased environment field.
     */
    const val LIVE_PARAM = "live"
    const val SANDBOX_PARAM = "sandbox"
}
