package com.ixrevan.sns.internal.features.domain

import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository

/**
 * The device-location part of a document step, over the session's repositories. The photo previews
 * are handed one and ask nothing of it.
 */
@Suppress("UNUSED_PARAMETER")
internal class LocationUseCase(commonRepository: CommonRepository, dynamicRepository: DynamicRepository)
