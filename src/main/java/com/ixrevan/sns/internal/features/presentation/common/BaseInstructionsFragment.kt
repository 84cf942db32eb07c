/*
 * A deprecated base for screens that wait for the user to accept instructions, using fragment
 * results on the activity's fragment manager. Once the view model is prepared, it listens under a
 * key built from idDocSetType and the concrete class name. submitInstructions reports through
 * appListener under that same key.
 */
package com.ixrevan.sns.internal.features.presentation.common

import android.os.Bundle
import android.os.Parcelable
import com.ixrevan.sns.core.presentation.base.BasePresenter
import com.ixrevan.sns.core.presentation.base.BaseStateFragment
import com.ixrevan.sns.core.presentation.base.StateHelper
import com.ixrevan.sns.internal.features.data.model.common.IntroParams

@Deprecated("Use SNSInstructionsAwareFragment")
internal abstract class BaseInstructionsFragment<S: BasePresenter.PresentationState, VM: StateHelper>: BaseStateFragment<S, VM>() {

    private val instructionsRequestKey: String
        get() = "instructions_request_key_${idDocSetType}_${this::class.qualifiedName}"

    override fun onViewModelPrepared(savedInstanceState: Bundle?) {
        super.onViewModelPrepared(savedInstanceState)
        // Registering here rather than earlier means the listener exists only after the view model
        // is ready.
        registerInstructionsListener()
    }

    open fun registerInstructionsListener() {
        requireActivity().supportFragmentManager.setFragmentResultListener(
            instructionsRequestKey,
            this,
        ) { _, result -> onInstructionsResult(result) }
    }

    open fun onInstructionsAccepted(success: Boolean, payload: Parcelable?) {
        //Do nothing
    }

    private fun onInstructionsResult(result: Bundle) {
        // Any result under the key counts as accepted, so success is always true; a missing
        // payload arrives as null.
        val payload = result.getParcelable<Parcelable>(KEY_PAYLOAD)
        onInstructionsAccepted(success = true, payload = payload)
    }

    fun submitInstructions(
        introParams: IntroParams?,
        payload: Parcelable?,
    ): Unit? = appListener?.notifyResult(
        key = instructionsRequestKey,
        introParams = introParams,
        payload = payload,
    )

    private companion object {
        private const val KEY_PAYLOAD = "payload"
    }
}
