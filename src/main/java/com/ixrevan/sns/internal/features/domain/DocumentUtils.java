/*
 * Scans a list of document errors for one whose remote descriptor is marked active.
 */
package com.ixrevan.sns.internal.features.domain;

import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteDocumentDescriptor;

import java.util.Iterator;
import java.util.List;

public abstract class DocumentUtils {
    /**
     * Stops at the first match and skips null entries and entries without a descriptor. An empty
     * list gives false, and a null list throws a NullPointerException.
     */
    public static final boolean hasActiveDocument(List<DocumentErrors.DocumentError> list) {
        boolean isActive = false;
        if (!list.isEmpty()) {
            Iterator<DocumentErrors.DocumentError> it = list.iterator();
            while (it.hasNext()) {
                DocumentErrors.DocumentError documentError = it.next();
                if (documentError != null) {
                    RemoteDocumentDescriptor descriptor = documentError.getDescriptor();
                    if (descriptor != null && descriptor.isActive()) {
                        isActive = true;
                        break;
                    }
                }
            }
        }
        return isActive;
    }
}
