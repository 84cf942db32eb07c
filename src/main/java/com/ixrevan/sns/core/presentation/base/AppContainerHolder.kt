package com.ixrevan.sns.core.presentation.base

import com.ixrevan.sns.internal.core.domain.AppContainer

/**
 * The activity that hosts the SDK's screens holds the session's [AppContainer].
 */
internal interface AppContainerHolder {
    /**
     * Null before the host activity's onCreate builds the container.
     */
    fun getAppContainer(): AppContainer?
}
