package com.ixrevan.sns.internal.features.data.repository.applicant;

import com.ixrevan.sns.core.data.model.SNSException;
import com.ixrevan.sns.internal.features.data.model.common.ApplicantForm;
import com.ixrevan.sns.internal.features.data.model.common.DocumentType;
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide;
import com.ixrevan.sns.internal.features.data.model.common.remote.ApplicantAction;
import com.ixrevan.sns.internal.features.data.model.common.remote.UpdateApplicantRequest;
import com.ixrevan.sns.internal.features.data.model.esign.SignDocumentHashRequest;
import com.ixrevan.sns.internal.features.data.model.esign.SignDocumentRequest;
import com.ixrevan.sns.internal.features.data.model.esign.SignatureRequest;
import com.ixrevan.sns.internal.features.data.utils.FileUploader;

import java.io.File;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;

/**
 * Lower-level source behind the applicant repository, including e-sign requests.
 */
public interface ApplicantDataSource {
    Object fetchStepById(int stepId, Continuation continuation);

    Object submitForm(ApplicantForm form, Continuation continuation);

    /**
     * Failures may surface as SNSException.Unknown.
     */
    Object updateApplicant(UpdateApplicantRequest updateApplicant, Continuation continuation) throws SNSException.Unknown;

    Object submitRequest(ApplicantAction action, Continuation continuation);

    Object signDocument(SignDocumentRequest request, Continuation continuation);

    Object signDocumentHash(SignDocumentHashRequest request, Continuation continuation);

    Object submitSignature(SignatureRequest signature, Continuation continuation);

    Object uploadFile(String applicantId, File file, String fileType, IdentitySide side, Map metadata,
            DocumentType documentType, FileUploader.ProgressListener listener, Continuation continuation);

    Object updateField(String key, String value, Continuation continuation) throws SNSException.Unknown;

    Object fetchApplicant(String applicantId, Continuation continuation);

    Object fetchConfig(Continuation continuation);

    Object deleteStep(int stepId, Continuation continuation);

    Object submitDocuments(List documents, Continuation continuation);

    Object fetchStatus(Continuation continuation);

    Object refreshStatus(Continuation continuation);

    Object clearCache(Continuation continuation);

    abstract class DefaultImpls {
        // Applies the default side, metadata and document type selected by the bit mask.
        public static Object uploadFile$default(ApplicantDataSource dataSource, String applicantId, File file,
                String fileType, IdentitySide side, Map metadata, DocumentType documentType,
                FileUploader.ProgressListener listener, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                // Default arguments are resolved only on direct calls. A non-null marker means a
                // super call, which is rejected.
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: uploadFile");
            }
            // Bit 8 drops side and bit 0x20 drops document type, both becoming null. Bit 0x10
            // makes metadata an empty map, never null.
            return dataSource.uploadFile(applicantId, file, fileType, (mask & 8) != 0 ? null : side,
                    (mask & 0x10) != 0 ? MapsKt.emptyMap() : metadata, (mask & 0x20) != 0 ? null : documentType,
                    listener, continuation);
        }
    }
}
