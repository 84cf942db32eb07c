package com.ixrevan.sns.core.presentation.base

/**
 * A screen whose view model is a [BasePresenter] and whose parts are lifecycle components.
 */
abstract class BaseFragment : HostedFragment() {

    abstract val viewModel: BasePresenter

    open val idDocSetType: String get() = "TYPE_UNKNOWN"

    override fun analyticsDocSetType(): String = idDocSetType
}
