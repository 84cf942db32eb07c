/*
 * Creates SelfieCameraViewModel from the same saved-state keys as SelfieCameraFactory, with the
 * handle seeded from the bundle passed to the superclass as default arguments.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo.selfie;

import android.os.Bundle;

import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import com.ixrevan.sns.internal.core.domain.AppContainer;
import com.ixrevan.sns.internal.features.data.model.common.DocumentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelfieCaptureFactory extends AbstractSavedStateViewModelFactory {
    @NotNull
    public final AppContainer domainProvider;

    public SelfieCaptureFactory(@NotNull SavedStateRegistryOwner owner, @NotNull AppContainer appContainer, @Nullable Bundle bundle) {
        super(owner, bundle);
        this.domainProvider = appContainer;
    }

    /**
     * Always builds SelfieCameraViewModel whatever modelClass names, through an unchecked cast to
     * T; the key is ignored.
     */
    @Override
    @NotNull
    public <T extends ViewModel> T create(@NotNull String key, @NotNull Class<T> modelClass, @NotNull SavedStateHandle savedStateHandle) {
        // Unlike SelfieCameraFactory, this passes the country code second and the handle last. A
        // stored value of an unexpected type throws ClassCastException on the casts below.
        Boolean galleryAvailable;
        // A missing gallery flag defaults to false. The step name is always null.
        return (T) new SelfieCameraViewModel(DocumentType.Companion.fromValue((String) savedStateHandle.get("EXTRA_DOCUMENT_TYPE")), (String) savedStateHandle.get("EXTRA_COUNTRY_CODE"), null, (galleryAvailable = (Boolean) savedStateHandle.get("EXTRA_GALLERY_AVAILABLE")) != null ? galleryAvailable.booleanValue() : false, this.domainProvider.getCommonRepository(), this.domainProvider.getDataRepository(), savedStateHandle);
    }
}
