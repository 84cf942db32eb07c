/*
 * Creates RestrictionsViewModel instances for the saved-state ViewModel machinery. It pulls the
 * data, common and settings repositories from AppContainer, builds a RestrictionsUseCase over the
 * common repository, passes on the agreement listener's callback, and adds a RestrictionsAnalytics
 * for the restriction code. The Bundle given at construction serves two roles: it goes to the
 * superclass as default saved-state arguments, and create reads the initial state from it.
 */
package com.ixrevan.sns.internal.features.presentation.restrictions;

import android.os.Bundle;

import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import com.ixrevan.sns.internal.core.common.AgreementListener;
import com.ixrevan.sns.internal.core.common.BundleUtils;
import com.ixrevan.sns.internal.core.domain.AppContainer;
import com.ixrevan.sns.internal.features.data.model.common.remote.response.InitialState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RestrictionsViewModelFactory extends AbstractSavedStateViewModelFactory {

    @NotNull
    public final AppContainer dependencies;

    @Nullable
    public final Bundle initialArgs;

    @NotNull
    public final String restrictionCode;

    @NotNull
    public final AgreementListener agreementListener;

    public RestrictionsViewModelFactory(@NotNull SavedStateRegistryOwner savedStateRegistryOwner, @NotNull AppContainer appContainer, @Nullable Bundle bundle, @NotNull AgreementListener agreementListener, @NotNull String restrictionCode) {
        super(savedStateRegistryOwner, bundle);
        this.dependencies = appContainer;
        // Kept because create reads the initial state straight from this Bundle, not from the
        // SavedStateHandle it receives.
        this.initialArgs = bundle;
        this.agreementListener = agreementListener;
        this.restrictionCode = restrictionCode;
    }

    @Override
    @NotNull
    public <T extends ViewModel> T create(@NotNull String key, @NotNull Class<T> modelClass, @NotNull SavedStateHandle savedStateHandle) {
        // The requested class is not consulted, so callers must ask for RestrictionsViewModel,
        // because the cast to T is unchecked. A null Bundle gives the view model a null initial
        // state. Otherwise the value under "arg_initial_state" is read as an InitialState, with
        // null as the default when it is absent.
        return (T) new RestrictionsViewModel(this.initialArgs != null ? (InitialState) BundleUtils.getTypedValue(this.initialArgs, "arg_initial_state", InitialState.class, null) : null, this.dependencies.getDataRepository(), this.dependencies.getCommonRepository(), this.dependencies.getSettingsRepository(), new RestrictionsUseCase(this.dependencies.getCommonRepository()), this.agreementListener.getCallback(), new RestrictionsAnalytics(this.restrictionCode));
    }
}
