/*
 * Selects the sandbox or live target; Extensions maps it to each library's environment type.
 */
package com.lorverio.sdk.internal.types

enum class SdkEnvironment {
    SANDBOX,
    LIVE,
}
