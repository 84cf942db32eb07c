package com.ixrevan.sns.internal.features.presentation.preview.photo.identity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import com.ixrevan.sns.internal.core.common.Config;
import com.ixrevan.sns.internal.core.domain.AppContainer;
import com.ixrevan.sns.internal.features.data.model.common.Document;
import com.ixrevan.sns.internal.features.domain.DocumentRepositoryWrapper;
import com.ixrevan.sns.internal.features.domain.DocumentRotator;
import com.ixrevan.sns.internal.features.domain.DocumentFieldChecker;
import com.ixrevan.sns.internal.features.domain.LocationUseCase;
import com.ixrevan.sns.internal.features.domain.PhotoQualityChecker;
import com.ixrevan.sns.internal.features.domain.PhotoQualityStorage;
import com.ixrevan.sns.internal.features.domain.PreviewDocumentUseCase;
import com.ixrevan.sns.internal.features.domain.documents.IdentityDocumentNameResolver;
import com.ixrevan.sns.internal.features.domain.utils.TaggedLogger;
import com.ixrevan.sns.internal.ff.FeatureFlags;
import com.ixrevan.sns.internal.ml.badphotos.BadPhotosModule;
import com.ixrevan.sns.internal.ml.core.BadPhotoAnalyzer;

/**
 * Builds the identity photo view model, adding field checks and document type detection on top of
 * the shared photo preview wiring.
 */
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
        String filterBaseUrl = Config.INSTANCE.getFilterBaseUrl();
        BadPhotoAnalyzer badPhotoAnalyzer = BadPhotosModule.BadPhotosChecker.create(
                appContainer.getContext(),
                appContainer.getMlModelProvider(),
                filterBaseUrl,
                FeatureFlags.INSTANCE.getBadPhotos().isEnabled(),
                document.getType()
        );

        PhotoQualityChecker photoQualityChecker = new PhotoQualityChecker(
                badPhotoAnalyzer,
                new PhotoQualityStorage(savedStateHandle)
        );

        LocationUseCase locationUseCase = new LocationUseCase(appContainer.getCommonRepository(), appContainer.getDynamicRepository());
        // The field checker and preview use case are created only to feed the identity use case,
        // not the view model directly.
        DocumentFieldChecker fieldChecker = new DocumentFieldChecker(appContainer.getDynamicRepository());
        // The preview use case gets its own "DocCapture" tag, separate from the logger tag passed
        // to the identity use case.
        final PreviewDocumentUseCase previewUseCase = new PreviewDocumentUseCase("DocCapture", fieldChecker, appContainer.getDocumentTypeDetector(),
                appContainer.getDocumentRepository(), appContainer.getDocumentSidenessRepository(), null, 32, null);

        // The identity use case is built before the view model because the name resolver below
        // needs the same instance.
        final IdentityPhotoUseCase identityPhotoUseCase = new IdentityPhotoUseCase(
                document,
                savedStateHandle,
                appContainer.getDynamicRepository(),
                photoQualityChecker,
                appContainer.getDocumentSidenessRepository(),
                new DocumentRotator(),
                new DocumentRepositoryWrapper(appContainer),
                appContainer.getDocumentCache(),
                locationUseCase,
                appContainer.getPreviewRepository(),
                appContainer.getDocumentTypeDetector(),
                previewUseCase,
                new TaggedLogger("SumSubDocCapture")
        );

        // As in the other factories, modelClass is not checked before the cast.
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
