/*
 * Declares preview loading, sending and submission as Kotlin suspend functions. Each takes a
 * trailing Continuation and returns Object, which is either the result or the marker meaning the
 * call suspended.
 */
package com.ixrevan.sns.internal.features.domain.preview;

import com.ixrevan.sns.internal.features.data.model.common.AgreementOptions;
import com.ixrevan.sns.internal.features.data.model.common.Document;
import com.ixrevan.sns.internal.features.data.model.common.MrtdData;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PreviewRepository {
    @Nullable
    Object loadDocumentPreview(@NotNull Document document, @NotNull String str, @NotNull Continuation continuation);

    @Nullable
    Object loadPreview(@NotNull MrtdData mrtdData, @NotNull Continuation continuation);

    /**
     * The option and the list may both be null; the document and the continuation may not.
     */
    @Nullable
    Object sendDocumentPreview(@NotNull Document document, @Nullable AgreementOptions.Entry.Option option, @Nullable List list, @NotNull Continuation continuation);

    @Nullable
    Object submitPreview(@NotNull String str, @NotNull String str2, @NotNull String str3, @NotNull Continuation continuation);

    /**
     * Takes the same three strings as submitPreview plus a boolean.
     */
    @Nullable
    Object submitPreviewWithFlag(@NotNull String str, @NotNull String str2, @NotNull String str3, boolean z, @NotNull Continuation continuation);
}
