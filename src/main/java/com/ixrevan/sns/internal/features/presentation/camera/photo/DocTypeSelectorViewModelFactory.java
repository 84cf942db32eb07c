/*
 * Constructs a new DocTypeSelectorViewModel and its helper use cases each time the lifecycle
 * library asks for one, wiring repositories from the AppContainer.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo;

import android.os.Bundle;

import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import com.ixrevan.sns.internal.core.domain.AppContainer;
import com.ixrevan.sns.internal.features.domain.CountryLookupService;
import com.ixrevan.sns.internal.features.domain.LocationUseCase;
import com.ixrevan.sns.internal.features.domain.ekyc.EkycRepository;
import com.ixrevan.sns.internal.features.domain.ekyc.EkycUseCase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the type selector's view model from the document type, the optional prefill country in the
 * args bundle, and repositories from the container.
 */
public final class DocTypeSelectorViewModelFactory extends AbstractSavedStateViewModelFactory {
    public final String documentType;
    @NotNull
    public final AppContainer domainProvider;
    /**
     * This is the same bundle handed to the superclass as default arguments; it is kept so create
     * can read the prefill country from it directly.
     */
    @Nullable
    public final Bundle savedArgs;

    public DocTypeSelectorViewModelFactory(@NotNull SavedStateRegistryOwner owner, @NotNull String documentType, @NotNull AppContainer appContainer, @Nullable Bundle bundle) {
        super(owner, bundle);
        this.documentType = documentType;
        this.domainProvider = appContainer;
        this.savedArgs = bundle;
    }

    /**
     * Ignores key, modelClass and the saved-state handle, and casts unchecked to T, so callers
     * must request DocTypeSelectorViewModel. A null bundle or an absent key gives a null prefill
     * country.
     */
    @Override
    @NotNull
    public <T extends ViewModel> T create(@NotNull String key, @NotNull Class<T> modelClass, @NotNull SavedStateHandle savedStateHandle) {
        // The common and data repositories are fetched from the container again for each consumer.
        // LocationUseCase, CountryLookupService, EkycUseCase and EkycRepository are new instances
        // on every create call.
        return (T) new DocTypeSelectorViewModel(this.documentType, this.savedArgs != null ? this.savedArgs.getString(DocTypeSelectorFragment.EXTRA_PREFILL_COUNTRY) : null, this.domainProvider.getCommonRepository(), this.domainProvider.getDataRepository(), this.domainProvider.getSettingsRepository(), new LocationUseCase(this.domainProvider.getCommonRepository(), this.domainProvider.getDataRepository()), new CountryLookupService(this.domainProvider), new EkycUseCase(), new EkycRepository(this.domainProvider.getDataRepository()));
    }
}
