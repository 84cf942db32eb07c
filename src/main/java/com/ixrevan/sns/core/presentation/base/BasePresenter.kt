package com.ixrevan.sns.core.presentation.base

import androidx.lifecycle.ViewModel
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository

/**
 * The view model under every SDK screen: it reaches the session's texts and settings.
 */
open class BasePresenter(
    protected val commonRepository: CommonRepository,
    protected val dynamicRepository: DynamicRepository,
) : ViewModel() {

    /** A one-off event a screen hands to its fragment. */
    interface ViewEvent

    /** A state a screen renders. */
    interface PresentationState

    /**
     * The session's texts, loaded on first use; throws when they can't be loaded.
     */
    suspend fun getStrings(): DynamicRepository.DynamicStrings = dynamicRepository.getConfig().strings

    suspend fun getString(key: String): String? = getStrings().getString(key)
}
