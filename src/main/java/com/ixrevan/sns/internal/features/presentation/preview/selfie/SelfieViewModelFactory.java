/*
 * Builds the selfie view model for a saved-state-aware lifecycle owner. The document and the
 * dependency container are fixed at construction. Each create call pulls the common and data
 * repositories from the container and builds fresh use cases. It then passes them, with the
 * saved-state handle the base factory supplies, into a new SelfieViewModel.
 */
package com.ixrevan.sns.internal.features.presentation.preview.selfie;

import android.os.Bundle;

import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import com.ixrevan.sns.internal.core.domain.AppContainer;
import com.ixrevan.sns.internal.features.data.model.common.Document;
import com.ixrevan.sns.internal.features.domain.LocationUseCase;
import com.ixrevan.sns.internal.features.domain.SelfieUseCase;

import org.jetbrains.annotations.NotNull;

public final class SelfieViewModelFactory extends AbstractSavedStateViewModelFactory {

    @NotNull
    public final Document document;

    @NotNull
    public final AppContainer dependencies;

    public SelfieViewModelFactory(@NotNull Document document, @NotNull SavedStateRegistryOwner savedStateRegistryOwner, @NotNull AppContainer appContainer, Bundle bundle) {
        // The owner and the optional default-arguments bundle go to the base factory, which
        // restores the saved state later handed to create.
        super(savedStateRegistryOwner, bundle);
        this.document = document;
        this.dependencies = appContainer;
    }

    @Override // androidx.lifecycle.AbstractSavedStateViewModelFactory
    @NotNull
    public ViewModel create(@NotNull String key, @NotNull Class modelClass, @NotNull SavedStateHandle savedStateHandle) {
        SelfieUseCase selfieUseCase = new SelfieUseCase(this.dependencies);
        // Neither key nor modelClass is read, so every call yields a new SelfieViewModel; the
        // location use case is given the same two repositories as the view model.
        return new SelfieViewModel(this.document, savedStateHandle, this.dependencies.getCommonRepository(), this.dependencies.getDataRepository(), selfieUseCase, new LocationUseCase(this.dependencies.getCommonRepository(), this.dependencies.getDataRepository()));
    }
}
