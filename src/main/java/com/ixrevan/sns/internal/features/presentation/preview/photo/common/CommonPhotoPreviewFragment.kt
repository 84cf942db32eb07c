/*
 * Hosts PhotoPreviewViewModel. The arguments built by arguments() carry the set type and the
 * photo. The factory from createFactory builds the view model, and the render extension draws each
 * state, wiring its buttons to dispatch the state's intents. The class is open so a subclass can
 * supply another factory. The base class's PreviewCompleted event is turned into a Retake intent
 * instead of its default handling.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.ixrevan.sns.core.presentation.base.BasePresenter
import com.ixrevan.sns.core.presentation.base.StringProvider.ViewIntent
import com.ixrevan.sns.core.widget.SNSCommonBottomSheetView
import com.ixrevan.sns.databinding.SnsFragmentSimplePreviewBinding
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.bindText
import com.ixrevan.sns.internal.core.common.setOnClick
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentRef
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.presentation.common.BaseDocumentPhotoFragment
import com.ixrevan.sns.internal.features.presentation.common.DocumentPhotoViewModel

/**
 * The photo preview screen of a document step: it shows the photo handed in ([arguments]), opens the
 * quality-checked preview of it, and uploads it once confirmed.
 */
internal open class CommonPhotoPreviewFragment :
    BaseDocumentPhotoFragment<SnsFragmentSimplePreviewBinding, PhotoPreviewState, PhotoPreviewViewModel>() {

    override val screen = Screen.PreviewScreen

    override val bottomSheet: SNSCommonBottomSheetView? = null

    /**
     * Read from the arguments on each access; a missing key gives an empty string.
     */
    override val idDocSetType: String
        get() = requireArguments().getString(ARG_DOCUMENT_TYPE).orEmpty()

    /**
     * A new Document is built on each access from the current set type.
     */
    protected val document: Document get() = Document(DocumentType(idDocSetType))

    override val viewModel: PhotoPreviewViewModel by viewModels { createFactory() }

    /**
     * Called once, on the first read of viewModel; subclasses override it to build a different
     * view model.
     */
    protected open fun createFactory(): ViewModelProvider.Factory =
        PhotoPreviewViewModelFactory(document, this, serviceLocator, arguments)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        SnsFragmentSimplePreviewBinding.inflate(inflater, container, false)

    override fun handleState(state: PhotoPreviewState, savedInstanceState: Bundle?) {
        binding?.render(state, viewModel::dispatch)
    }

    override fun handleEvent(event: BasePresenter.ViewEvent) {
        // A photo retaken from the preview is taken again by the screen that opened this one.
        if (event === DocumentPhotoViewModel.PreviewCompleted) viewModel.dispatch(PhotoPreviewViewModel.Retake) else super.handleEvent(event)
    }

    companion object {
        const val ARG_DOCUMENT_TYPE = "document_type"

        /**
         * The view model reads its photo from its saved-state handle under
         * PhotoPreviewViewModel.ARG_DOCUMENT, so callers must build the bundle here.
         */
        fun arguments(idDocSetType: String, photo: DocumentRef) =
            bundleOf(ARG_DOCUMENT_TYPE to idDocSetType, PhotoPreviewViewModel.ARG_DOCUMENT to photo)
    }
}

/** Shows a photo preview's [state]; each button sends its intent to [dispatch]. */
internal fun SnsFragmentSimplePreviewBinding.render(state: PhotoPreviewState, dispatch: (ViewIntent) -> Unit) {
    // The toolbar's option button is hidden again on every render.
    toolbar.setOptionButtonVisible(false)
    photoView.setImageBitmap(state.bitmap)
    warningText.bindText(state.message)
    primaryButton.bindText(state.primaryButton)
    // Listeners are reset on each render, so taps send the current state's intent; a null intent
    // makes the button do nothing.
    primaryButton.setOnClick { state.primaryIntent?.let(dispatch) }
    secondaryButton.bindText(state.secondaryButton)
    secondaryButton.setOnClick { state.secondaryIntent?.let(dispatch) }
}
