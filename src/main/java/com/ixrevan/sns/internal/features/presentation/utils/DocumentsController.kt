package com.ixrevan.sns.internal.features.presentation.utils

import android.graphics.Bitmap
import com.ixrevan.sns.core.presentation.base.BasePresenter.ViewEvent
import com.ixrevan.sns.internal.core.common.decodeSampledBitmap
import com.ixrevan.sns.internal.features.data.model.common.AgreementsSettings
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentRef
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.data.model.common.PickResult
import com.ixrevan.sns.internal.features.data.repository.applicant.DocumentUploadRepository
import com.ixrevan.sns.internal.features.data.repository.applicant.Try
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.domain.DocumentErrors
import com.ixrevan.sns.internal.features.domain.DocumentRotator
import com.ixrevan.sns.internal.features.domain.PhotoQualityChecker
import com.ixrevan.sns.internal.features.domain.documents.DocumentPhotoEvent
import com.ixrevan.sns.internal.features.domain.documents.DocumentProperties
import com.ixrevan.sns.internal.features.domain.documents.DocumentState
import com.ixrevan.sns.internal.features.domain.documents.UploadState
import com.ixrevan.sns.internal.features.presentation.camera.photo.document.DocCaptureLogger
import com.ixrevan.sns.internal.ml.core.BadPhotoAnalyzer
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * What a document screen's view model hears from its [DocumentsController].
 */
internal interface PreviewPresenter {
    /** New picks wait for the preview; [session] holds their quality results and rotations. */
    suspend fun onDocumentsPicked(session: DocumentsController.DocumentUploadSession, documents: List<DocumentRef>)

    /** The documents chosen for upload, with their thumbnails and rotations by key. */
    suspend fun onDocumentsSelected(data: DocumentsController.SelectedDocuments, refs: List<DocumentRef>) = Unit

    /**
     * [currentResultsEmpty] is true when no document is chosen yet.
     */
    fun onNothingPicked(currentResultsEmpty: Boolean)

    fun showCamera(retake: Boolean)
}

/**
 * Keeps a document screen's images: the picks awaiting preview with their quality scores, the
 * documents chosen for upload (up to the file count limit), their rotations, and uploads them to the
 * applicant's [document] set.
 */
internal open class DocumentsController(
    private val document: Document,
    private val dynamicRepository: DynamicRepository,
    private val photoQualityChecker: PhotoQualityChecker,
    private val rotator: DocumentRotator,
    private val uploadRepository: DocumentUploadRepository,
) {
    /**
     * A snapshot of quality results and rotations, keyed by generateKey (the file path).
     */
    class DocumentUploadSession(
        private val analysis: Map<String, BadPhotoAnalyzer.AnalysisResult>,
        private val properties: Map<String, DocumentProperties>,
    ) {
        fun analysisResults(): Map<String, BadPhotoAnalyzer.AnalysisResult> = analysis

        fun properties(): Map<String, DocumentProperties> = properties
    }

    class SelectedDocuments(val files: Map<String, Bitmap>, val rotations: Map<String, DocumentProperties>)

    /**
     * The retry count taken from the side's photo-quality check.
     */
    class BlockedAttempts(private val count: Int) {
        fun blockedAttemptCounter(): Int = count
    }

    val logger = DocCaptureLogger

    /** Names the failing document set in upload errors. */
    val label: String get() = document.type.value

    private var presenter: PreviewPresenter? = null
    private val picked = mutableListOf<DocumentRef>()
    private val selected = mutableListOf<DocumentRef>()
    private val analysis = mutableMapOf<String, BadPhotoAnalyzer.AnalysisResult>()
    private val properties = mutableMapOf<String, DocumentProperties>()
    private var side = IdentitySide.Front
    /**
     * Either 1 or 2, set by setFileCountLimit.
     */
    private var fileCountLimit = 1
    /**
     * Whether the next acceptDocuments adds to the choice instead of replacing it.
     */
    private var appending = false

    fun attach(presenter: PreviewPresenter) {
        this.presenter = presenter
    }

    /** Hands the current choice to the presenter. */
    suspend fun observeSession() = notifySelected()

    fun setFileCountLimit(allowSecond: Boolean) {
        fileCountLimit = if (allowSecond) 2 else 1
    }

    /** The next accepted pick is added to the chosen documents, while the limit leaves room. */
    fun allowMoreDocuments() {
        // Decided now: when the limit is already reached, the next accept replaces the choice.
        appending = selected.size < fileCountLimit
    }

    /** The next accepted pick starts a fresh choice for [side]. */
    fun setRequiredIdDocsStep(side: IdentitySide) {
        this.side = side
        appending = false
    }

    suspend fun handleDocument(doc: DocumentRef?) = pick(listOfNotNull(doc))

    suspend fun handlePickResult(result: PickResult) = pick(result.documents)

    private suspend fun pick(docs: List<DocumentRef>) {
        // An empty pick tells the presenter that nothing came, and leaves picks and choice
        // untouched.
        if (docs.isEmpty()) return presenter?.onNothingPicked(selected.isEmpty()) ?: Unit
        // A pick without a side takes the current step's side, so the side!! below holds. A pick
        // without a file has no key and is skipped.
        docs.map { it.copy(side = it.side ?: side) }.forEach { doc ->
            val key = generateKey(doc) ?: return@forEach
            // Decoded off the main thread. A file that doesn't decode gets no analysis entry but
            // is still picked with its rotation.
            val bitmap = withContext(Dispatchers.IO) { doc.file?.decodeSampledBitmap(ANALYSIS_SIZE) }
            bitmap?.let { analysis[key] = photoQualityChecker.analyzePhoto(it, doc.side!!) }
            // Replaces any rotation kept from an earlier pick of the same file.
            properties[key] = DocumentProperties(doc.rotation)
            picked += doc
        }
        // Each pick was analysed above before this call, so the session is complete.
        presenter?.onDocumentsPicked(loadSession(0), pickedDocuments())
    }

    fun pickedDocuments(): List<DocumentRef> = picked.toList()

    fun blockedAttempts(side: IdentitySide): BlockedAttempts? = photoQualityChecker.getCheckPhotoQuality(side)?.retriesCount?.let(::BlockedAttempts)

    fun defaultRotation(): Int = 0

    /** The picks' quality results and rotations; the analysis is done by the time a pick is handed on. */
    fun loadSession(timeoutMs: Int): DocumentUploadSession = DocumentUploadSession(analysis.toMap(), properties.toMap())

    fun onPreviewSuccess(file: File?) = logger.log("DocCapture", "preview kept ${file?.name}")

    /** The previewed pick is dropped; its copy was the app's own and goes too. */
    fun retakePreview(file: File?) {
        // The deleter runs before removal, since the picks are found in the list.
        picked.filter { it.file == file }.forEach { CaptureFileDeleter(it, this)() }
        picked.removeAll { it.file == file }
    }

    /** The confirmed picks join the chosen documents. */
    suspend fun acceptDocuments(documents: List<DocumentRef>) {
        // Without appending, the confirmed picks replace the current choice.
        if (!appending) selected.clear()
        selected += documents
        picked.removeAll(documents)
        // The oldest chosen go first. For example, with a limit of 2, two chosen and one appended,
        // the first is dropped.
        while (selected.size > fileCountLimit) selected.removeAt(0)
        notifySelected()
    }

    fun removeDocument(index: Int) {
        // An index out of range throws. Afterwards the next accept adds to the documents that
        // remain.
        selected.removeAt(index)
        appending = true
    }

    /**
     * Rotates the file on disk, then adds the turn to each matching document's rotation modulo
     * 360. For example, 270 + 180 gives 90, and 0 - 90 gives 270, since floorMod never returns a
     * negative.
     */
    suspend fun applyRotation(file: File, rotation: Int) {
        withContext(Dispatchers.IO) { rotator.applyRotation(file, rotation) }
        (picked + selected).filter { it.file == file }.forEach { doc ->
            generateKey(doc)?.let { properties[it] = DocumentProperties(Math.floorMod((properties[it]?.rotation ?: 0) + rotation, 360)) }
        }
    }

    /**
     * Rotations in [properties] survive a reset; only picks, choice and analysis are cleared.
     */
    fun reset() {
        picked.clear()
        selected.clear()
        analysis.clear()
    }

    fun onUploadCompleted() = reset()

    fun getAgreementsSettings(): AgreementsSettings? = dynamicRepository.getAgreementsSettings()

    /** Opens the document camera for the screen's document set. */
    fun prepareCamera(retake: Boolean): ViewEvent? = DocumentPhotoEvent.Capture(
        DocumentPhotoEvent.CaptureRequest(document.type.value, document, null, null, null, null, System.currentTimeMillis(), null, null),
    )

    /**
     * Files that no longer exist are dropped.
     */
    fun resolveFiles(files: List<File>): List<File> = files.filter { it.exists() }

    /**
     * Uploads the chosen documents one by one, reporting each one's progress, then the review: a
     * warning when the backend found fault with any image, else success.
     */
    suspend fun uploadDocuments(
        onCompleted: suspend (DocumentState) -> Unit,
        onError: (Throwable, String) -> Unit,
        onProgress: (DocumentRef, UploadState, Int) -> Unit,
    ) {
        // A snapshot, so changes to the choice during the upload don't affect it.
        val docs = selected.toList()
        // Any failure, including a Try.Failure thrown below, ends the whole upload and goes to
        // onError with the label. Documents already sent have been reported as Uploaded.
        CatchingFilesAction(this, {
            val applicantId = dynamicRepository.getConfig().init.applicantId
            val errors = docs.map { doc ->
                onProgress(doc, UploadState.Waiting, docs.size)
                val file = doc.file!!
                val result = uploadRepository.uploadDocumentFile(applicantId, document.type.value, file, file.name, doc.side ?: side, metadataOf(doc), document.type)
                val descriptor = when (result) {
                    is Try.Success -> result.value
                    is Try.Failure -> throw result.error
                }
                onProgress(doc, UploadState.Uploaded, docs.size)
                DocumentErrors.DocumentError(generateKey(doc).orEmpty(), descriptor)
            }
            val reviews = errors.mapNotNull { it.reviewResult }
            // One fatal key in any review makes the result fatal, and then only fatal keys are
            // collected. Otherwise warning keys are collected.
            val fatal = reviews.any { it.fatalKeys.isNotEmpty() }
            val keys = reviews.flatMap { if (fatal) it.fatalKeys else it.warningKeys }
            onCompleted(
                if (keys.isEmpty()) DocumentState.Success(document)
                else DocumentState.Warning(fatal, keys, emptyList(), errors, document.type.value),
            )
        }, { error, label -> onError(error, label) })(docs.mapNotNull { it.file })
    }

    /** What is sent beside a document's image: the capture's own metadata. */
    protected open suspend fun metadataOf(doc: DocumentRef): Map<String, String> = doc.documentMetadata.orEmpty()

    private suspend fun notifySelected() {
        val files = withContext(Dispatchers.IO) {
            // Thumbnails are decoded off the main thread. A document whose file doesn't decode has
            // no thumbnail but still appears in the refs.
            selected.mapNotNull { doc -> generateKey(doc)?.let { key -> doc.file?.decodeSampledBitmap(THUMBNAIL_SIZE)?.let { key to it } } }.toMap()
        }
        // Rotations are narrowed to the keys of the chosen documents.
        presenter?.onDocumentsSelected(SelectedDocuments(files, properties.filterKeys { key -> selected.any { generateKey(it) == key } }), selected.toList())
    }

    companion object {
        /**
         * Analysis decodes larger than thumbnails.
         */
        private const val ANALYSIS_SIZE = 512
        private const val THUMBNAIL_SIZE = 256

        /** A document's key: its file's path. */
        fun generateKey(ref: DocumentRef): String? = ref.file?.absolutePath
    }
}
