/*
 * Builds a SupportViewModel for ViewModelProvider, taking the data, support, common and settings
 * repositories from AppContainer each time one is created.
 */
package com.ixrevan.sns.internal.features.presentation.support;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.ixrevan.sns.internal.core.domain.AppContainer;

import org.jetbrains.annotations.NotNull;

public final class SupportViewModelFactory implements ViewModelProvider.Factory {

    @NotNull
    public final AppContainer dependencies;

    public SupportViewModelFactory(@NotNull AppContainer appContainer) {
        this.dependencies = appContainer;
    }

    @Override
    @NotNull
    public <T extends ViewModel> T create(@NotNull Class<T> modelClass) {
        // The model class is not checked, so callers must request SupportViewModel, since the cast
        // to T is unchecked.
        return (T) new SupportViewModel(this.dependencies.getDataRepository(), this.dependencies.getSupportRepository(), this.dependencies.getCommonRepository(), this.dependencies.getSettingsRepository());
    }
}
