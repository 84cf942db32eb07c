/*
 * Versioned request paths; the config fetch appends SDK_CONFIG_URL to the gateway URL once its
 * trailing slash is stripped.
 */
package com.lorverio.sdk.internal.constants

object Routes {
    const val API_VERSION = "/v1"
    const val COLLECT_URL = API_VERSION + "/vault/collect"
    const val SHOW_URL = API_VERSION + "/vault/show"
    const val SDK_CONFIG_URL = API_VERSION + "/vault/config"
}
