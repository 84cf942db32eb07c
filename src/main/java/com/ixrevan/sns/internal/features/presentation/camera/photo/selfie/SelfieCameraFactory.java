/*
 * Creates the SelfieCamera view model from values in the saved-state handle, which the superclass
 * seeds from the bundle given here as default arguments, together with repositories from the
 * AppContainer.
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

public final class SelfieCameraFactory extends AbstractSavedStateViewModelFactory {
    @NotNull
    public final AppContainer domainProvider;

    public SelfieCameraFactory(@NotNull SavedStateRegistryOwner owner, @NotNull AppContainer appContainer, @Nullable Bundle bundle) {
        super(owner, bundle);
        this.domainProvider = appContainer;
    }

    /**
     * Ignores modelClass and casts unchecked to T. The document type string goes through
     * DocumentType.fromValue, a missing gallery flag becomes false, and the country code may be
     * null. A stored value of an unexpected type throws ClassCastException.
     */
    @Override
    @NotNull
    public <T extends ViewModel> T create(@NotNull String key, @NotNull Class<T> modelClass, @NotNull SavedStateHandle savedStateHandle) {
        Boolean galleryAvailable;
        return (T) new SelfieCamera(DocumentType.Companion.fromValue((String) savedStateHandle.get("EXTRA_DOCUMENT_TYPE")), this.domainProvider.getCommonRepository(), this.domainProvider.getDataRepository(), (galleryAvailable = (Boolean) savedStateHandle.get("EXTRA_GALLERY_AVAILABLE")) != null ? galleryAvailable.booleanValue() : false, savedStateHandle, (String) savedStateHandle.get("EXTRA_COUNTRY_CODE"));
    }
}
