/*
 * Runs both RootChecker scans once, lazily on the first read of config, and keeps the result.
 */
package com.ixrevan.sns.internal.util.root

internal class SNSRootProvider {

    val config: SNSRootConfig by lazy {
        RootChecker().run {
            return@lazy SNSRootConfig(
                checkRootAppNames(),
                checkMagiskNames()
            )
        }
    }
}
