package com.ixrevan.sns.internal.features.data.repository.applicant;

import com.ixrevan.sns.internal.features.data.model.common.DocumentType;
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide;
import com.ixrevan.sns.internal.features.data.model.common.MRTDError;
import com.ixrevan.sns.internal.features.data.model.common.remote.IdentityRequest;
import com.ixrevan.sns.internal.features.data.model.common.remote.MetadataRequest;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;

/**
 * Upload-focused repository covering document files, streams and MRTD data.
 */
public interface DocumentUploadRepository {
    Object fetchStepById(int stepId, Continuation continuation);

    Object submitIdentity(String applicantId, String documentId, IdentityRequest request, Continuation continuation);

    Object submitMetadata(String applicantId, String documentId, MetadataRequest request, Continuation continuation);

    Object uploadFile(String applicantId, String documentId, File file, String fileType, IdentitySide side,
            Map metadata, DocumentType documentType, Continuation continuation);

    Object uploadFile(String applicantId, String documentId, InputStream stream, String fileType, IdentitySide side,
            Map metadata, DocumentType documentType, Continuation continuation);

    Object submitMrtdError(String applicantId, String documentId, String fileType, MRTDError error,
            Continuation continuation);

    Object submitMrtdFields(String applicantId, String documentId, String fileType, String country,
            String documentSubType, Continuation continuation);

    Object submitMrtdData(String applicantId, String documentId, String fileType, List fields,
            Continuation continuation);

    Object fetchApplicant(String applicantId, Continuation continuation);

    Object uploadBytes(String applicantId, byte[] bytes, Continuation continuation);

    Object submitDocuments(List documents, Continuation continuation);

    Object fetchConfig(Continuation continuation);

    Object fetchVerification(String documentUrl, Continuation continuation);

    Object refreshStatus(Continuation continuation);

    Object fetchStatus(Continuation continuation);

    Object clearCache(Continuation continuation);

    Object deleteDocument(String applicantId, Continuation continuation);

    abstract class DefaultImpls {
        // Applies the default metadata selected by the bit mask.
        public static Object uploadFile$default(DocumentUploadRepository repository, String applicantId,
                String documentId, InputStream stream, String fileType, IdentitySide side, Map metadata,
                DocumentType documentType, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: uploadFile");
            }
            // The stream overload only has a default for metadata (bit 0x20). Side and document
            // type are passed as given.
            return repository.uploadFile(applicantId, documentId, stream, fileType, side,
                    (mask & 0x20) != 0 ? MapsKt.emptyMap() : metadata, documentType, continuation);
        }

        // Applies the default side, metadata and document type selected by the bit mask.
        public static Object uploadFile$default(DocumentUploadRepository repository, String applicantId,
                String documentId, File file, String fileType, IdentitySide side, Map metadata,
                DocumentType documentType, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: uploadFile");
            }
            // In the File overload the masks shift by one, because documentId comes first: 0x10
            // for side, 0x20 for metadata, 0x40 for document type.
            return repository.uploadFile(applicantId, documentId, file, fileType, (mask & 0x10) != 0 ? null : side,
                    (mask & 0x20) != 0 ? MapsKt.emptyMap() : metadata, (mask & 0x40) != 0 ? null : documentType,
                    continuation);
        }
    }
}
