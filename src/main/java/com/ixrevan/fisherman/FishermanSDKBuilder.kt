/*
 * Creates a FishermanSDK by reading the host app's version and combining it with the SDK version
 * strings and package name into session info. It then passes that, the configuration and the token
 * handler to FishermanFactory. JvmName exposes this extension to Java as class
 * FishermanSDKBuilder.
 */
@file:JvmName("FishermanSDKBuilder")

package com.ixrevan.fisherman

import android.content.Context
import com.ixrevan.fisherman.impl.FishermanFactory
import com.ixrevan.fisherman.impl.utils.AppVersions
import com.ixrevan.fisherman.impl.utils.FishermanSessionInfo

fun FishermanSDK.Companion.create(
    applicationContext: Context,
    configuration: FishermanConfiguration,
    tokenExpirationHandler: FishermanTokenExpirationHandler,
): FishermanSDK {
    // A null result here leaves both parent app version fields null.
    val versions = AppVersions.getAppVersion(applicationContext)
    // The SDK's version and build are both fixed strings, while parentAppId comes from the package name.
    val sessionInfo = FishermanSessionInfo(
        fishermanVersion = "1.3.0",
        fishermanBuild = "1.3.0",
        parentAppId = applicationContext.packageName,
        parentAppVersionName = versions?.name,
        parentAppVersionCode = versions?.code,
    )

    return FishermanFactory.createSdk(
        sessionInfo,
        applicationContext,
        configuration,
        tokenExpirationHandler,
    )
}
