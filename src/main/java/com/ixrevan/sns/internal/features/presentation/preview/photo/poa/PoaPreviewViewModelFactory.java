/*
 * Builds the proof-of-address preview view model for one document. Each create call makes a
 * bad-photo analyzer from the feature flag and a quality checker whose storage wraps the
 * SavedStateHandle. That handle is the same one the view model receives, so quality results live
 * in the view model's saved state. The checker goes into a documents controller that also holds a
 * new rotator and the upload repository. The controller, a location use case, a preset loader over
 * the dynamic repository and a label mapper over the extensions repository are passed to the view
 * model.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.poa;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import com.ixrevan.sns.internal.core.domain.AppContainer;
import com.ixrevan.sns.internal.features.data.model.common.Document;
import com.ixrevan.sns.internal.features.domain.DocumentRotator;
import com.ixrevan.sns.internal.features.domain.LocationUseCase;
import com.ixrevan.sns.internal.features.domain.PhotoQualityChecker;
import com.ixrevan.sns.internal.features.domain.PhotoQualityStorage;
import com.ixrevan.sns.internal.features.domain.PresetLoader;
import com.ixrevan.sns.internal.features.domain.documents.DocumentLabelMapper;
import com.ixrevan.sns.internal.features.presentation.utils.DocumentsController;
import com.ixrevan.sns.internal.ff.FeatureFlags;
import com.ixrevan.sns.internal.ml.core.BadPhotoAnalyzer;

public final class PoaPreviewViewModelFactory extends AbstractSavedStateViewModelFactory {

    /**
     * Shared by the documents controller and the view model, so both act on the same document.
     */
    public final Document document;

    public final AppContainer appContainer;

    public PoaPreviewViewModelFactory(Document document, SavedStateRegistryOwner savedStateRegistryOwner, AppContainer appContainer, Bundle bundle) {
        super(savedStateRegistryOwner, bundle);
        this.document = document;
        this.appContainer = appContainer;
    }

    /**
     * The key and modelClass are not read, and the result is cast to T without a check.
     * PoaPreviewViewModel takes the documents controller before the preview repository, followed
     * by the preset loader and the label mapper, so the constructor's argument order has to match
     * this sequence.
     */
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull String key, @NonNull Class<T> modelClass,
                                          @NonNull SavedStateHandle savedStateHandle) {
        BadPhotoAnalyzer badPhotoAnalyzer = new BadPhotoAnalyzer(FeatureFlags.INSTANCE.getBadPhotos().isEnabled());

        // The checker's storage and the view model hold the same handle, so any saved quality
        // result is seen by both.
        PhotoQualityChecker photoQualityChecker = new PhotoQualityChecker(
                badPhotoAnalyzer,
                new PhotoQualityStorage(savedStateHandle)
        );

        LocationUseCase locationUseCase = new LocationUseCase(appContainer.getCommonRepository(), appContainer.getDynamicRepository());

        // The documents controller is built inline.
        return (T) new PoaPreviewViewModel(
                document,
                savedStateHandle,
                appContainer.getCommonRepository(),
                appContainer.getDynamicRepository(),
                appContainer.getExtensionsRepository(),
                locationUseCase,
                new DocumentsController(
                        document,
                        appContainer.getDynamicRepository(),
                        photoQualityChecker,
                        new DocumentRotator(),
                        appContainer.getDocumentUploadRepository()
                ),
                appContainer.getPreviewRepository(),
                new PresetLoader(appContainer.getDynamicRepository()),
                new DocumentLabelMapper(appContainer.getExtensionsRepository())
        );
    }
}
