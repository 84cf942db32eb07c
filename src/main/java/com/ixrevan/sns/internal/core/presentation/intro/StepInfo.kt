package com.ixrevan.sns.internal.core.presentation.intro

import com.ixrevan.sns.internal.features.data.model.common.DocumentType

/**
 * The verification step a screen belongs to: its document set type and step id.
 */
internal data class StepInfo(val type: DocumentType, val stepId: String?)
