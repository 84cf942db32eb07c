package com.ixrevan.sns.internal.features.data.repository.applicant;

import com.ixrevan.sns.internal.core.domain.ConfigProvider;
import com.ixrevan.sns.internal.features.data.model.common.ApplicantData;
import com.ixrevan.sns.internal.features.data.model.common.ApplicantForm;
import com.ixrevan.sns.internal.features.data.model.common.DocumentType;
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide;
import com.ixrevan.sns.internal.features.data.model.common.remote.ApplicantAction;
import com.ixrevan.sns.internal.features.data.model.common.remote.IdentityRequest;
import com.ixrevan.sns.internal.features.data.model.common.remote.MetadataRequest;
import com.ixrevan.sns.internal.features.data.model.common.remote.UpdateApplicantRequest;
import com.ixrevan.sns.internal.features.data.utils.FileUploader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Suspend-style API where each Object result is either the value or COROUTINE_SUSPENDED.
 */
public interface ApplicantRepository {
    Object fetchStepById(int stepId, Continuation continuation);

    Object submitForm(ApplicantForm form, Continuation continuation);

    Object updateExtendedData(ApplicantData applicantData, Continuation continuation);

    Object submitAction(ApplicantAction action, Continuation continuation);

    /**
     * Can also throw IOException directly, in addition to failing through the continuation.
     */
    Object fetchDocument(String documentId, int index, Continuation continuation) throws IOException;

    Object updateApplicant(String applicantId, UpdateApplicantRequest request, Continuation continuation);

    /**
     * Upload without a document id. The listener receives progress during the transfer.
     */
    Object uploadFile(String applicantId, File file, String fileType, IdentitySide side, Map metadata,
            DocumentType documentType, FileUploader.ProgressListener listener, Continuation continuation);

    Object submitIdentity(String applicantId, String documentId, IdentityRequest request, Continuation continuation);

    Object submitMetadata(String applicantId, String documentId, MetadataRequest request, Continuation continuation);

    /**
     * Same as the file upload above but tied to an existing document id.
     */
    Object uploadFile(String applicantId, String documentId, File file, String fileType, IdentitySide side,
            Map metadata, DocumentType documentType, FileUploader.ProgressListener listener,
            Continuation continuation);

    /**
     * Stream variant of the upload. It takes no progress listener.
     */
    Object uploadFile(String applicantId, String documentId, InputStream stream, String fileType, IdentitySide side,
            Map metadata, DocumentType documentType, Continuation continuation);

    Object submitMrtdData(String applicantId, String documentId, String fileType, List fields, String country,
            String documentSubType, List images, Continuation continuation);

    Object submitField(String applicantId, String key, String value, Continuation continuation);

    Object submitAnswer(String questionId, String answer, Continuation continuation);

    Object submitValues(String applicantId, List values, Continuation continuation);

    Object fetchApplicant(String applicantId, Continuation continuation);

    Object uploadBytes(String applicantId, byte[] bytes, Continuation continuation);

    Object updateDocuments(List documents, Continuation continuation);

    Object refreshStatus(Continuation continuation);

    /**
     * Returns a Flow rather than suspending, so applicant updates arrive as the collector observes
     * them.
     */
    Flow observeApplicant(ConfigProvider configProvider);

    Object deleteStep(int stepId, Continuation continuation);

    Object cancelAction(ApplicantAction action, Continuation continuation);

    Object patchApplicant(String applicantId, UpdateApplicantRequest request, Continuation continuation);

    Object updateFieldValue(String applicantId, String key, String value, Continuation continuation);

    Object fetchVerification(String documentUrl, Continuation continuation);

    Object removeDocuments(List documents, Continuation continuation);

    Object fetchConfig(Continuation continuation);

    Object fetchSteps(Continuation continuation);

    Object deleteDocument(String documentId, Continuation continuation);

    Object fetchLatest(Continuation continuation);

    Object fetchDocumentStatus(String documentId, Continuation continuation);

    Object fetchStatus(Continuation continuation);

    Object resetApplicant(Continuation continuation);

    Object clearCache(Continuation continuation);
}
