/*
 * Creates the simple photo preview view model from one photo-with-quality value and the app's
 * dependency container. The base factory is set up with the owner and bundle for saved state.
 * Create builds the view model from the photo and the common and data repositories taken from the
 * container.
 */
package com.ixrevan.sns.internal.features.presentation.preview.simplepreview;

import android.os.Bundle;

import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import com.ixrevan.sns.internal.core.domain.AppContainer;
import com.ixrevan.sns.internal.features.domain.documents.PhotoPreviewWithQuality;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SimplePreviewViewModelFactory extends AbstractSavedStateViewModelFactory {

    @Nullable
    public final Bundle bundle;

    @NotNull
    public final AppContainer dependencies;

    @NotNull
    public final PhotoPreviewWithQuality photo;

    public SimplePreviewViewModelFactory(@NotNull PhotoPreviewWithQuality photoPreviewWithQuality, @NotNull SavedStateRegistryOwner savedStateRegistryOwner, @Nullable Bundle bundle, @NotNull AppContainer appContainer) {
        super(savedStateRegistryOwner, bundle);
        this.photo = photoPreviewWithQuality;
        // The bundle is kept on the factory as well as passed to the base class, and it may be
        // null.
        this.bundle = bundle;
        this.dependencies = appContainer;
    }

    @Override // androidx.lifecycle.AbstractSavedStateViewModelFactory
    @NotNull
    public ViewModel create(@NotNull String key, @NotNull Class modelClass, @NotNull SavedStateHandle savedStateHandle) {
        // Each call returns a new SimplePreviewViewModel, whatever key or class is requested.
        return new SimplePreviewViewModel(this.photo, this.dependencies.getCommonRepository(), this.dependencies.getDataRepository());
    }
}
