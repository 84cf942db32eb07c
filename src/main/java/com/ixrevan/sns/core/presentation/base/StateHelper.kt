package com.ixrevan.sns.core.presentation.base

import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import kotlinx.coroutines.flow.StateFlow

/**
 * A view model that holds the state its screen renders.
 */
abstract class StateHelper(
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
) : BasePresenter(commonRepository, dynamicRepository) {

    /**
     * A StateFlow always holds a value, so a screen with nothing to show yet holds null.
     */
    abstract val state: StateFlow<PresentationState?>
}
