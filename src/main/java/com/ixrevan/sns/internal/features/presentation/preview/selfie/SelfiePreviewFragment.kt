/*
 * Shows the selfie preview. SelfieViewModel is built for a Document typed by the ARG_DOCUMENT_TYPE
 * argument. Each PhotoPreviewState it sends is drawn by the shared render, whose buttons send
 * their intents back to handleIntent.
 */
package com.ixrevan.sns.internal.features.presentation.preview.selfie

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.presentation.base.BaseViewModelFragment
import com.ixrevan.sns.databinding.SnsFragmentSimplePreviewBinding
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.presentation.preview.photo.common.PhotoPreviewState
import com.ixrevan.sns.internal.features.presentation.preview.photo.common.CommonPhotoPreviewFragment
import com.ixrevan.sns.internal.features.presentation.preview.photo.common.render

/**
 * The selfie preview screen: the selfie handed in with confirm and retake; its arguments are
 * [CommonPhotoPreviewFragment.arguments].
 */
internal class SelfiePreviewFragment :
    BaseViewModelFragment<SnsFragmentSimplePreviewBinding, PhotoPreviewState, SelfieViewModel>() {

    override val screen = Screen.PreviewScreen

    /**
     * A missing argument gives an empty type instead of failing, and the view model's document is
     * built from the same value.
     */
    override val idDocSetType: String
        get() = requireArguments().getString(CommonPhotoPreviewFragment.ARG_DOCUMENT_TYPE).orEmpty()

    override val viewModel: SelfieViewModel by viewModels {
        SelfieViewModelFactory(Document(DocumentType(idDocSetType)), this, serviceLocator, arguments)
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        SnsFragmentSimplePreviewBinding.inflate(inflater, container, false)

    override fun handleState(state: PhotoPreviewState, savedInstanceState: Bundle?) {
        // The state's button intents go straight to the view model. While no view is bound, the
        // state is dropped.
        binding?.render(state, viewModel::handleIntent)
    }
}
