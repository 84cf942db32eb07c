package com.ixrevan.sns.core.presentation.base

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import com.ixrevan.sns.internal.core.common.FinishReason
import com.ixrevan.sns.internal.core.common.ScreenCallbacks
import com.ixrevan.sns.internal.core.common.collectIn
import java.io.Serializable

/**
 * A screen whose view model is a [BasePresenter] and whose parts are lifecycle components; it handles the
 * view model's events, and Back and the view model's finish leave it unless [onFinishCalled] keeps it open.
 */
abstract class BaseFragment : HostedFragment(), ScreenCallbacks {

    abstract val viewModel: BasePresenter

    open val idDocSetType: String get() = "TYPE_UNKNOWN"

    override fun analyticsDocSetType(): String = idDocSetType

    /**
     * The view model's events; a subclass handles its own first and hands on the others.
     */
    open fun handleEvent(event: BasePresenter.ViewEvent) {
        when (event) {
            is BasePresenter.Finish -> finish(FinishReason.FINISH, event.result)
            is BasePresenter.Error -> Toast.makeText(requireContext(), event.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view's lifecycle, so the callback goes away with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { finish(FinishReason.BACK, null) }
        viewModel.viewEvents.collectIn(viewLifecycleOwner) { handleEvent(it) }
    }

    /**
     * Leaves the screen, handing a finish's [result] ([KEY_RESULT]) to the screen that asked for it (Back keeps
     * the result set before); the first screen finishes the activity.
     */
    private fun finish(reason: FinishReason, result: Any?) {
        // A subclass returning false keeps the screen open.
        if (!onFinishCalled(reason)) return
        // Parcelable is checked first; a result that is neither is dropped and the bundle stays
        // empty.
        val data = Bundle().apply {
            when (result) {
                is Parcelable -> putParcelable(KEY_RESULT, result)
                is Serializable -> putSerializable(KEY_RESULT, result)
            }
        }
        when {
            // Nothing on the back stack means the first screen, so the activity finishes whatever
            // the reason.
            parentFragmentManager.backStackEntryCount == 0 -> requireActivity().finish()
            // Back pops without sending a result.
            reason == FinishReason.BACK -> parentFragmentManager.popBackStack()
            else -> finishWithResult(data = data)
        }
    }

    companion object {
        const val KEY_RESULT = "result_data"
    }
}
