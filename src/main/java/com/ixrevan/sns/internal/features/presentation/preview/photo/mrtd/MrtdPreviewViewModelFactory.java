/*
 * Builds the MRTD read view model and picks its read use case from the MRTD data in the arguments
 * bundle. The bundle is used twice: as the saved-state handle's default arguments and as the
 * source of the data under "ARGS_MRTD_DOCUMENT". A passport document gets a
 * MrtdPassportReadUseCase and a document info gets a ReadMrtdUseCase. Both are backed by the
 * upload and common repositories. The chosen use case, the data, an MRTD-tagged logger and three
 * repositories then go into SNSMRTDReadViewModel.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import com.ixrevan.sns.internal.core.common.BundleUtils;
import com.ixrevan.sns.internal.core.domain.AppContainer;
import com.ixrevan.sns.internal.features.data.model.common.MrtdData;
import com.ixrevan.sns.internal.features.data.model.common.MrtdPassportDocument;
import com.ixrevan.sns.internal.features.data.model.common.MrtdDocumentInfo;
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository;
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository;
import com.ixrevan.sns.internal.features.domain.preview.PreviewRepository;
import com.ixrevan.sns.internal.features.domain.preview.photo.mrtd.MrtdPassportReadUseCase;
import com.ixrevan.sns.internal.features.domain.preview.photo.mrtd.MrtdReadUseCase;
import com.ixrevan.sns.internal.features.domain.preview.photo.mrtd.ReadMrtdUseCase;
import com.ixrevan.sns.internal.features.domain.utils.TaggedLogger;

import kotlin.NoWhenBranchMatchedException;

public final class MrtdPreviewViewModelFactory extends AbstractSavedStateViewModelFactory {

    public final AppContainer appContainer;

    /**
     * Kept so that create can read the MRTD data; the same bundle is also passed to the
     * superclass.
     */
    public final Bundle arguments;

    public MrtdPreviewViewModelFactory(SavedStateRegistryOwner savedStateRegistryOwner, AppContainer appContainer, Bundle bundle) {
        super(savedStateRegistryOwner, bundle);
        this.appContainer = appContainer;
        this.arguments = bundle;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull String key, @NonNull Class<T> modelClass, @NonNull SavedStateHandle savedStateHandle) {
        TaggedLogger logger = new TaggedLogger("SumSubMRTD");
        // A null bundle gives null data. Null, or any MrtdData that is neither type below, fails
        // both instanceof checks and ends in the exception.
        MrtdData data = arguments != null ? (MrtdData) BundleUtils.getTypedValue(arguments, "ARGS_MRTD_DOCUMENT", MrtdData.class, null) : null;
        MrtdReadUseCase readMrtdUseCase;
        // The passport type is tested first, so a passport document always takes the passport read
        // path.
        if (data instanceof MrtdPassportDocument) {
            readMrtdUseCase = new MrtdPassportReadUseCase(appContainer.getDocumentUploadRepository(), appContainer.getCommonRepository(), (MrtdPassportDocument) data);
        }
        else if (data instanceof MrtdDocumentInfo) {
            readMrtdUseCase = new ReadMrtdUseCase(appContainer.getDocumentUploadRepository(), appContainer.getCommonRepository(), (MrtdDocumentInfo) data);
        }
        else {
            // Throws instead of building a view model without a read use case.
            throw new NoWhenBranchMatchedException();
        }
        PreviewRepository previewRepository = appContainer.getPreviewRepository();
        CommonRepository commonRepository = appContainer.getCommonRepository();
        DynamicRepository dynamicRepository = appContainer.getDynamicRepository();
        // The unchecked cast ignores modelClass; this factory only yields SNSMRTDReadViewModel.
        return (T) new SNSMRTDReadViewModel(savedStateHandle, logger, data, readMrtdUseCase, previewRepository, commonRepository, dynamicRepository);
    }
}
