/*
 * Builds the identity photo view model for one document. On each create call, a preview use case
 * tagged "DocCapture" and the container's document type detector feed a new IdentityPhotoUseCase.
 * That use case also takes the saved-state handle, a quality checker whose storage wraps the same
 * handle, a rotator and the upload repository. The single use case instance then goes both into
 * the view model and into the name resolver. The view model and the resolver therefore work on one
 * shared state, and the saved handle ties that state to the view model's saved state.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.identity;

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
import com.ixrevan.sns.internal.features.domain.PreviewDocumentUseCase;
import com.ixrevan.sns.internal.features.domain.documents.IdentityDocumentNameResolver;
import com.ixrevan.sns.internal.ff.FeatureFlags;
import com.ixrevan.sns.internal.ml.core.BadPhotoAnalyzer;

public final class IdentityPhotoViewModelFactory extends AbstractSavedStateViewModelFactory {

    public final Document document;

    public final AppContainer appContainer;

    public IdentityPhotoViewModelFactory(Document document, SavedStateRegistryOwner savedStateRegistryOwner, AppContainer appContainer, Bundle bundle) {
        super(savedStateRegistryOwner, bundle);
        this.document = document;
        this.appContainer = appContainer;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull String key, @NonNull Class<T> modelClass, @NonNull SavedStateHandle savedStateHandle) {
        BadPhotoAnalyzer badPhotoAnalyzer = new BadPhotoAnalyzer(FeatureFlags.INSTANCE.getBadPhotos().isEnabled());

        PhotoQualityChecker photoQualityChecker = new PhotoQualityChecker(
                badPhotoAnalyzer,
                new PhotoQualityStorage(savedStateHandle)
        );

        // The location use case reads from the common and dynamic repositories, the same instances
        // the view model receives.
        LocationUseCase locationUseCase = new LocationUseCase(appContainer.getCommonRepository(), appContainer.getDynamicRepository());
        // The preview use case is created only to feed the identity use case, not the view model
        // directly; it logs under its own "DocCapture" tag.
        final PreviewDocumentUseCase previewUseCase = new PreviewDocumentUseCase("DocCapture", appContainer.getDocumentTypeDetector());

        // This is the one identity use case per view model. Passing the same instance to the name
        // resolver below, rather than building a second one, is what keeps the resolved names and
        // the view model's capture state in step.
        final IdentityPhotoUseCase identityPhotoUseCase = new IdentityPhotoUseCase(
                document,
                savedStateHandle,
                appContainer.getDynamicRepository(),
                photoQualityChecker,
                new DocumentRotator(),
                appContainer.getDocumentUploadRepository(),
                previewUseCase
        );

        // Whatever modelClass is requested, an IdentityPhotoViewModel is returned through an
        // unchecked cast to T.
        return (T) new IdentityPhotoViewModel(
                document,
                savedStateHandle,
                appContainer.getCommonRepository(),
                appContainer.getDynamicRepository(),
                appContainer.getExtensionsRepository(),
                locationUseCase,
                appContainer.getPreviewRepository(),
                identityPhotoUseCase,
                new IdentityDocumentNameResolver(identityPhotoUseCase, appContainer.getExtensionsRepository())
        );
    }
}
