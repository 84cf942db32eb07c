/*
 * Creates the proof-of-address view model once the saved-state machinery supplies a
 * SavedStateHandle. It wires the model from the repositories of AppContainer and from fresh helper
 * objects. The same dynamicRepository instance goes to the DocumentsController, the PresetLoader
 * and the view model. The handle reaches the model only through PhotoQualityStorage inside the
 * controller's quality checker.
 */
package com.ixrevan.sns.internal.features.presentation.poa

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.internal.core.domain.AppContainer
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.domain.DocumentRotator
import com.ixrevan.sns.internal.features.domain.PhotoQualityChecker
import com.ixrevan.sns.internal.features.domain.PhotoQualityStorage
import com.ixrevan.sns.internal.features.domain.PresetLoader
import com.ixrevan.sns.internal.features.domain.documents.DefaultDocumentNameResolver
import com.ixrevan.sns.internal.features.domain.utils.TaggedLogger
import com.ixrevan.sns.internal.features.presentation.utils.DocumentsController
import com.ixrevan.sns.internal.ml.core.BadPhotoAnalyzer

/**
 * Builds the proof-of-address view model for [document] from the session's [appContainer]; quality
 * results are kept in the view model's saved state.
 */
internal class SNSProofOfAddressViewModelFactory(
    private val document: Document,
    owner: SavedStateRegistryOwner,
    private val appContainer: AppContainer,
    defaultArgs: Bundle?,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * The cast is unchecked: create always returns SNSProofOfAddressViewModelV2 whatever
     * modelClass asks for, so this factory fits only requests for that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // A new controller, quality checker and rotator are made for each view model, so none of
        // their state is shared between view models.
        val controller = DocumentsController(
            document, appContainer.dynamicRepository, PhotoQualityChecker(BadPhotoAnalyzer(), PhotoQualityStorage(handle)),
            DocumentRotator(), appContainer.documentUploadRepository,
        )
        return SNSProofOfAddressViewModelV2(
            document, appContainer.commonRepository, PresetLoader(appContainer.dynamicRepository), appContainer.dynamicRepository,
            DefaultDocumentNameResolver(appContainer.extensionsRepository), controller, TaggedLogger("SNSProofOfAddress"),
            appContainer.extensionsRepository,
        ) as T
    }
}
