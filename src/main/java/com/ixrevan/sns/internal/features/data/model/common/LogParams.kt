package com.ixrevan.sns.internal.features.data.model.common

import kotlinx.serialization.Serializable

/**
 * One entry of the SDK's remote log.
 */
@Serializable
class LogParams(
    val type: String,
    val tag: String,
    val payload: String?,
    val screen: String?,
    val stage: String,
    val message: String,
    val timestamp: Long? = System.currentTimeMillis(),
    val stack: String,
)
