package com.ixrevan.sns.core.presentation.base

import com.ixrevan.sns.internal.features.data.model.common.AgreementsSettings
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository

/**
 * What a screen builds its states from: the session's texts and settings.
 */
class ScreenConfig(
    val strings: DynamicRepository.DynamicStrings?,
    val agreementsSettings: AgreementsSettings?,
)
