/*
 * Builds the photo preview view model for one document. It takes the shared repositories from the
 * app container and makes fresh helpers on each create call. The framework hands create a
 * SavedStateHandle restored from the registry owner and seeded from the bundle. That same handle
 * backs both the photo quality storage and the view model, so the two share one saved state. The
 * bad-photo analyzer feeds the quality checker, the checker feeds the documents controller, and
 * the controller, location use case and label mapper all go into the view model.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.common;

import android.os.Bundle;

import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import com.ixrevan.sns.internal.core.domain.AppContainer;
import com.ixrevan.sns.internal.features.data.model.common.Document;
import com.ixrevan.sns.internal.features.domain.LocationUseCase;
import com.ixrevan.sns.internal.features.domain.DocumentRotator;
import com.ixrevan.sns.internal.features.domain.PhotoQualityChecker;
import com.ixrevan.sns.internal.features.domain.PhotoQualityStorage;
import com.ixrevan.sns.internal.features.domain.documents.DocumentLabelMapper;
import com.ixrevan.sns.internal.features.presentation.utils.DocumentsController;
import com.ixrevan.sns.internal.ff.FeatureFlags;
import com.ixrevan.sns.internal.ml.core.BadPhotoAnalyzer;

import org.jetbrains.annotations.NotNull;

/**
 * Only the document and container are kept between calls, so each view model gets its own checker,
 * controller and rotator.
 */
public final class PhotoPreviewViewModelFactory extends AbstractSavedStateViewModelFactory {

    public final Document document;

    public final AppContainer appContainer;

    public PhotoPreviewViewModelFactory(Document document, SavedStateRegistryOwner savedStateRegistryOwner, AppContainer appContainer, Bundle bundle) {
        super(savedStateRegistryOwner, bundle);
        this.document = document;
        this.appContainer = appContainer;
    }

    /**
     * The key and modelClass are not read, and the result is a PhotoPreviewViewModel cast to T
     * without a check, so this factory serves that one view model type.
     */
    @NotNull
    @Override
    public <T extends ViewModel> T create(@NotNull String key, @NotNull Class<T> modelClass, @NotNull SavedStateHandle handle) {
        // The bad-photo check is on or off by the session's feature flag, read once when the view
        // model is made.
        BadPhotoAnalyzer badPhotoAnalyzer = new BadPhotoAnalyzer(FeatureFlags.INSTANCE.getBadPhotos().isEnabled());

        // Because the storage wraps the saved-state handle, quality results are restored with the
        // view model's other saved entries after the process is recreated.
        PhotoQualityChecker photoQualityChecker = new PhotoQualityChecker(
                badPhotoAnalyzer,
                new PhotoQualityStorage(handle)
        );

        // The location use case is handed to the view model.
        LocationUseCase locationUseCase = new LocationUseCase(appContainer.getCommonRepository(), appContainer.getDynamicRepository());

        // The controller gets the same quality checker built above, so its photo checks write to
        // the handle that the view model also holds.
        DocumentsController documentsController = new DocumentsController(
                document,
                appContainer.getDynamicRepository(),
                photoQualityChecker,
                new DocumentRotator(),
                appContainer.getDocumentUploadRepository()
        );

        return (T) new PhotoPreviewViewModel(
                document,
                handle,
                appContainer.getCommonRepository(),
                appContainer.getDynamicRepository(),
                appContainer.getExtensionsRepository(),
                locationUseCase,
                appContainer.getPreviewRepository(),
                documentsController,
                new DocumentLabelMapper(appContainer.getExtensionsRepository())
        );
    }
}
