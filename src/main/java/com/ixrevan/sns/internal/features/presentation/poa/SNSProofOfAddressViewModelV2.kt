/*
 * Drives a proof-of-address upload screen: it loads a preset once, then combines that preset, the
 * selected document list and an uploading flag into one upload view state for each emission.
 * Callbacks from DocumentPhotoViewModel (selection, upload progress, completion, warnings,
 * rotation) and the remove intent all rewrite the shared documents flow, which the view state then
 * reflects. Warnings store per-document error labels in documentLabels, which are attached to
 * matching documents and block uploadDocuments until the labels are cleared. isSecondFileEnabled
 * is set when the preset loads, and selection handling and view-state building read it.
 */
package com.ixrevan.sns.internal.features.presentation.poa

import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.presentation.base.BasePresenter.ViewEvent
import com.ixrevan.sns.core.presentation.base.ScreenConfig
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.core.presentation.base.StringProvider.ViewIntent
import com.ixrevan.sns.internal.features.data.model.common.AgreementConfigHelper
import com.ixrevan.sns.internal.features.data.model.common.AgreementsSettings
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentRef
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.data.model.common.PoaDocumentType
import com.ixrevan.sns.internal.features.data.model.common.Preset
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository.DynamicStrings
import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository
import com.ixrevan.sns.internal.features.domain.PresetLoader
import com.ixrevan.sns.internal.features.domain.documents.DefaultDocumentNameResolver
import com.ixrevan.sns.internal.features.domain.documents.DocumentState
import com.ixrevan.sns.internal.features.domain.documents.IdDocSetType
import com.ixrevan.sns.internal.features.domain.documents.PhotoDocument
import com.ixrevan.sns.internal.features.domain.documents.UploadState
import com.ixrevan.sns.internal.features.domain.utils.TaggedLogger
import com.ixrevan.sns.internal.features.presentation.common.DocumentPhotoViewModel
import com.ixrevan.sns.internal.features.presentation.poa.SNSProofOfAddressViewModelV2.ViewState.DocUploadViewState
import com.ixrevan.sns.internal.features.presentation.utils.DocumentsController
import com.ixrevan.sns.internal.features.presentation.utils.toStateFlow
import com.ixrevan.sns.internal.log.LogHolder
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The constructor's document is the one reported back through DocumentUploaded after a successful
 * upload; its type also backs documentType.
 */
internal class SNSProofOfAddressViewModelV2(
    private val document: Document,
    commonRepository: CommonRepository,
    private val presetLoader: PresetLoader,
    dynamicRepository: DynamicRepository,
    private val documentNameResolver: DefaultDocumentNameResolver,
    documentsController: DocumentsController,
    private val taggedLogger: TaggedLogger,
    private val extensionsRepository: ExtensionsRepository,
) : DocumentPhotoViewModel(commonRepository, dynamicRepository, documentsController, taggedLogger) {

    /**
     * The only step; observeState switches on it, so a new step needs its own branch there.
     */
    enum class Step {
        DOC_UPLOAD
    }

    /**
     * Carries the preset captured when the view state was built, so the examples sheet uses
     * whatever preset had loaded at that moment, possibly null.
     */
    data class ShowMoreExamplesIntent(val preset: Preset?) : ViewIntent

    /**
     * The index is applied both to the controller and to the local documents list, so both must
     * hold documents in the same order.
     */
    data class RemoveDoc(val index: Int) : ViewIntent

    /**
     * Built by buildMoreExamplesEvent; any field may be null when the matching string or config
     * entry is missing.
     */
    data class ShowMoreExamplesEvent(
        val weAcceptTitle: CharSequence?,
        val weAcceptIcon: String?,
        val weAcceptItems: List<Item>?,
        val weDontAcceptTitle: CharSequence?,
        val weDontAcceptIcon: String?,
        val weDontAcceptItems: List<Item>?,
        val closeButton: CharSequence?,
    ) : ViewEvent {
        data class Item(
            val title: CharSequence? = null,
            val validMonth: CharSequence? = null,
            val text: CharSequence? = null,
        )
    }

    sealed class ViewState: StringProvider.ViewState() {
        data class DocUploadViewState(
            val title: CharSequence?,
            val subtitle: CharSequence?,
            val file1: FileState?,
            val file2: FileState?,
            val primaryButtonTitle: CharSequence?,
            val primaryButtonEnabled: Boolean,
            val examplesButtonTitle: CharSequence?,
            val examplesButtonEnabled: Boolean,
            val exampleButtonAction: ViewIntent?,
            val exampleTitle: CharSequence?,
            val exampleText: List<CharSequence>?,
            val documentLabel: CharSequence?,
            val optionalDocumentLabel: CharSequence?,
            val addFile: CharSequence?,
            val optionalAddFile: CharSequence?,
            val optionalSuffix: CharSequence?,
            val fileFormats: CharSequence?,
            val uploading: CharSequence?,
            val processing: CharSequence?
        ) : ViewState() {
            /**
             * A null doc means the slot is empty; isEnabled and isClickable are both derived from
             * the uploading flag in buildDocUploadViewState.
             */
            data class FileState(
                val doc: PhotoDocument?,
                val isEnabled: Boolean,
                val isOptional: Boolean,
                val isClickable: Boolean
            )
        }
    }

    /**
     * Holds null until the load finishes, and stays null if the load fails, because the result is
     * taken with getOrNull.
     */
    private val presetState: StateFlow<Preset?>
    private val stepState = MutableStateFlow(Step.DOC_UPLOAD)
    /**
     * Null means nothing is selected; index 0 fills the first slot and index 1 fills the optional
     * second slot, in the order of the refs given to onDocumentsSelected.
     */
    private val documents = MutableStateFlow<List<PhotoDocument>?>(null)
    /**
     * Set true by each upload progress callback and set back to false on completion or error; it
     * disables the buttons and file clicks.
     */
    private val isUploading = MutableStateFlow(false)
    /**
     * Keyed by document key and filled only by showWarnings; each document whose key is present
     * gets that label as its error text.
     */
    private var documentLabels: Map<IdDocSetType?, String?>? = null
    /**
     * Starts true, and is overwritten with false once the preset loads if the preset is missing or
     * does not allow a second document.
     */
    private var isSecondFileEnabled = true

    val documentType: String
        get() = document.type.value

    init {
        // The flag and the controller's file-count limit are set before the preset is emitted, so
        // any view state built with a loaded preset already sees the final second-file setting.
        presetState = flow {
            val preset = presetLoader.load().getOrNull()
            isSecondFileEnabled = (preset?.allowSecondDocument == true)
            documentsController.setFileCountLimit(isSecondFileEnabled)
            emit(preset)
        }.toStateFlow(viewModelScope, null)
    }

    /**
     * Any document still carrying a warning label blocks the upload. For example, with two
     * documents where only the second has an error, a toast shows that second error and nothing is
     * uploaded.
     */
    override fun uploadDocuments(){
        taggedLogger.logDebug(TAG, "uploadDocuments")
        val error = documents.value?.firstOrNull { !it.error.isNullOrEmpty() }

        if (error != null) {
            viewModelScope.launch {
                val title = error.error

                showErrorToast(
                    title,
                    getString("sns_alert_action_dismiss"),
                    null
                )
            }
        } else {
            // Clearing the labels first means documents reselected during this upload do not pick
            // up warnings from the previous attempt.
            documentLabels = null

            super.uploadDocuments()
        }
    }

    /**
     * combine emits again whenever the preset, the documents or the uploading flag changes; the
     * non-null assertions rely on observeState having checked the config first.
     */
    private fun buildViewStateFlow(config: ScreenConfig): Flow<ViewState> {
        return combine(
            presetState,
            documents,
            isUploading
        ) { preset, docs, isUploading ->
            buildDocUploadViewState(config.strings!!, config.agreementsSettings!!, preset, docs, isUploading)
        }
    }

    override fun observeState(config: ScreenConfig): Flow<ViewState?> {
        return stepState

            .transformLatest {
                // The check runs inside transformLatest, so the exception reaches the collector
                // when the step emits, not when observeState is called.
                if (config.strings == null || config.agreementsSettings == null) {
                    taggedLogger.logError(TAG, "buildViewStateFlow: no strings or config")
                    throw IllegalStateException("No strings or config")
                }

                // transformLatest cancels the previous step's inner flow whenever stepState
                // changes.
                emitAll(
                    when(it) {
                        Step.DOC_UPLOAD -> {
                            buildViewStateFlow(config)
                        }
                    }
                )
            }
    }

    override fun handleIntent(intent: ViewIntent) {
        when(intent) {
            is ShowMoreExamplesIntent -> {
                // Launched because building the event suspends; a null event, from a missing
                // preset or missing config, fires nothing.
                viewModelScope.launch {
                    val event = buildMoreExamplesEvent(intent.preset)

                    if (event != null){
                        fireEvent(event)
                    }
                }
            }

            is RemoveDoc -> {
                // The controller is updated first, then the local list; an index past the end
                // makes removeAt throw, and a null list stays null.
                documentsController.removeDocument(intent.index)
                documents.update { it?.toMutableList()?.apply { removeAt(intent.index)} }
            }

            else -> super.handleIntent(intent)
        }
    }

    /**
     * Rebuilds the documents list from the controller's selection, keeping the refs' order so that
     * the first ref fills slot one.
     */
    override suspend fun onDocumentsSelected(data: DocumentsController.SelectedDocuments, refs: List<DocumentRef>) {
        taggedLogger.logDebug(TAG, "onDocumentsSelected, $refs")
        val files = data.files
        val rotations = data.rotations

        // An empty selection clears the screen's documents and sets the controller's required step
        // back to the front side.
        if (files.isEmpty()) {
            // No files were selected
            documents.value = null
            documentsController.setRequiredIdDocsStep(IdentitySide.Front)

            return
        }

        // Generate documents list to display on the screen
        val selectedDocs = refs.mapNotNull {
            // Refs with no generated key are dropped, so the list can be shorter than refs.
            val key = DocumentsController.generateKey(it) ?: return@mapNotNull null

            // Rotation defaults to 0, and rotation is offered only when the selection has a
            // rotation entry for this key; earlier warning labels are reattached by key.
            PhotoDocument(
                photo = files[key],
                file = it.file,
                rotation = rotations[key]?.rotation ?: 0,
                rotationAvailable = rotations.containsKey(key),
                key = key,
                error = documentLabels?.get(key)
            )
        }

        documents.value = selectedDocs

        // Further picks are allowed only when the preset permits a second document.
        if (isSecondFileEnabled) {
            documentsController.allowMoreDocuments()
        }
    }

    override suspend fun onDocumentsUploadCompleted(state: DocumentState) {
        taggedLogger.logDebug(TAG, "onDocumentsUploadCompleted, $state")
        // The flag is cleared before branching, so the buttons re-enable even for states that are
        // neither success nor warning.
        isUploading.value = false

        when (state) {
            is DocumentState.Success -> {
                documentsController.onUploadCompleted()
                // Only a fully successful upload tells the controller it is done and emits
                // DocumentUploaded for the constructor's document.
                fireEvent(DocumentUploaded(document))
            }
            is DocumentState.Warning -> {
                showWarnings(state)
            }
            else -> {}
        }
    }

    override fun onDocumentsUploadError(e: Throwable, errorTitle: String) {
        taggedLogger.logError(TAG, "onDocumentsUploadError", e)
        isUploading.value = false
        // Delegates error reporting to the base class after the uploading flag is cleared.
        throwError(e, errorTitle)
    }

    /**
     * Every progress report marks the screen as uploading and copies the new state onto the
     * document whose key matches the ref; all other documents stay unchanged.
     */
    override fun onUploadResult(ref: DocumentRef, state: UploadState, attempt: Int) {
        LogHolder.i(TAG, "Upload progress ${DocumentsController.generateKey(ref)}:$state, total:$attempt")
        isUploading.value = true
        val key = DocumentsController.generateKey(ref)
        documents.update { prevDocuments -> prevDocuments?.map { if (it.key == key) it.copy(uploadState = state) else it } }
    }

    /** The confirmed picks become the screen's documents. */
    override suspend fun handleDocumentsPicked(session: DocumentsController.DocumentUploadSession, documents: List<DocumentRef>) {
        documentsController.acceptDocuments(documents)
    }

    /**
     * If building the labels fails, getOrNull leaves the map null, so every document's error is
     * cleared rather than kept.
     */
    private suspend fun showWarnings(warning: DocumentState.Warning) {
        taggedLogger.logDebug(TAG, "Show warnings")
        documentLabels = documentNameResolver.buildDocumentLabels(
            documentsController.getAgreementsSettings(),
            warning,
            getStrings()
        ).getOrNull()

        // Each document goes back to Waiting so the upload can be retried after the user reacts to
        // the labels.
        documents.update { prevDocuments ->
            prevDocuments?.map {
                it.copy(
                    error = documentLabels?.get(it.key),
                    uploadState = UploadState.Waiting
                )
            }
        }
    }

    private fun buildDocUploadViewState(
        strings: DynamicStrings,
        agreementsSettings: AgreementsSettings,
        preset: Preset?,
        documents: List<PhotoDocument>?,
        isUploading: Boolean,
    ): DocUploadViewState {
        // Shows a document that is already uploaded as Processing while its sibling is still
        // unfinished. For example, if file1 is Uploaded and file2 is Uploading, file1 is shown as
        // Processing; once both are Uploaded, or with a single document, the states are shown
        // unchanged.
        fun applyUploadState(doc: PhotoDocument, another: PhotoDocument?): PhotoDocument {
            if (another == null || doc.uploadState !is UploadState.Uploaded || another.uploadState is UploadState.Uploaded) {
                return doc
            } else {
                return doc.copy(uploadState = UploadState.Processing)
            }
        }

        // The second slot appears only after at least one document has been selected; file1 and
        // file2 are the raw documents, each passed as the other's sibling to applyUploadState.
        val showSecondFile = isSecondFileEnabled && documents?.isNotEmpty() == true
        val file1 = documents?.getOrNull(0)
        val file2 = documents?.getOrNull(1)

        return DocUploadViewState(
            title = strings["sns_poa_upload_title"],
            subtitle = strings["sns_poa_upload_subtitle"],
            file1 = documents
                ?.getOrNull(0)
                ?.let { applyUploadState(it, file2) }
                .let { DocUploadViewState.FileState(
                    doc = it,
                    isEnabled = true,
                    isOptional = false,
                    isClickable = !isUploading
                ) },
            file2 = if (isUploading || showSecondFile) {
                // While uploading, the second slot stays visible even if it is empty, and in that
                // case it is disabled; outside uploads it is always enabled.
                documents
                    ?.getOrNull(1)
                    ?.let { applyUploadState(it, file1) }
                    .let {
                        DocUploadViewState.FileState(
                            doc = it,
                            isEnabled = !isUploading || it != null,
                            isOptional = true,
                            isClickable = !isUploading
                        )
                    }
            } else null,
            primaryButtonTitle = if (isUploading) strings["sns_general_state_uploading"] else strings["sns_poa_upload_action_continue"],
            primaryButtonEnabled = !isUploading,
            examplesButtonTitle = strings["sns_poa_upload_action_whatElse"],
            examplesButtonEnabled = !isUploading,
            exampleButtonAction = ShowMoreExamplesIntent(preset),
            exampleTitle = strings["sns_poa_upload_examples"],
            exampleText = buildPresetItems(agreementsSettings, preset, strings),
            documentLabel = strings["sns_poa_upload_document_label"],
            optionalDocumentLabel = strings["sns_poa_upload_optionalDocument_label"],
            addFile = strings["sns_poa_upload_document_action_addFile"],
            optionalAddFile = strings["sns_poa_upload_optionalDocument_action_addFile"],
            uploading = strings["sns_general_state_uploading"],
            optionalSuffix = strings["sns_poa_upload_optionalDocument_suffix"],
            fileFormats = strings["sns_poa_upload_fileFormats"],
            processing = strings["sns_general_state_processing"]
        )
    }

    /**
     * A null preset gives null; otherwise the list may be empty. An optional proof-of-identity
     * entry comes first, then at most the first three document types, skipping any type without a
     * configured title.
     */
    private fun buildPresetItems(
        agreementsSettings: AgreementsSettings,
        preset: Preset?,
        strings: DynamicStrings
    ): List<CharSequence>? {
        if (preset == null) {
            return null
        }
        val list = ArrayList<CharSequence>()

        if (preset.options?.allowPoiAsPoa == true) {
            AgreementConfigHelper.getAdditionalStringAgreementParam(
                agreementsSettings,
                "POA.documentTypes.poiAsPoa.title"
            )?.let {
                list.addBulletItem(it)
            }
        }

        val validPoaMonthStr = strings["sns_poa_instructions_validMonthShort"]

        preset.type?.take(3)?.forEach { documentType ->
            val title =
                AgreementConfigHelper.getAdditionalStringAgreementParam(
                    agreementsSettings,
                    String.format("POA.documentTypes.%s.title", documentType.type)
                )

            // validMonths is truncated by toInt, so 6.0 becomes "6"; a null value substitutes an
            // empty string into the template.
            val poaValidMonths = validPoaMonthStr?.replace(
                "{poaValidMonths}",
                documentType.validMonths?.toInt()?.toString() ?: ""
            )

            // With title T and a non-blank month text S, the bullet reads "T (S)"; with a blank S
            // it reads just T.
            title?.let {
                list.addBulletItem(
                    if (poaValidMonths.isNullOrBlank()) {
                        it
                    } else {
                        "$it ($poaValidMonths)"
                    }
                )
            }
        }

        return list
    }

    /**
     * Each bullet is the item prefixed with "* " and passed through extensionsRepository.getText
     * before it is stored.
     */
    private fun ArrayList<CharSequence>.addBulletItem(item: String) {
        add(extensionsRepository.getText("* $item"))
    }

    /**
     * Subtype titles are looked up one by one, and any that are missing are skipped; without
     * subtypes, the label is tried first and the title is the fallback. The caller joins the
     * result with ", ".
     */
    private fun buildDocumentTypeTitles(type: PoaDocumentType, agreementsSettings: AgreementsSettings): List<String> {
        return buildList {
            if (!type.subTypes.isNullOrEmpty()) {
                type.subTypes.onEach {
                    val title = AgreementConfigHelper.getAdditionalStringAgreementParam(
                        agreementsSettings,
                        "POA.documentTypes.${type.type}.subType.${it}"
                    )

                    title?.let { add(it) }
                }
            } else {
                val desc = AgreementConfigHelper.getAdditionalStringAgreementParam(
                    agreementsSettings,
                    "POA.documentTypes.${type.type}.label"
                ) ?: AgreementConfigHelper.getAdditionalStringAgreementParam(
                    agreementsSettings,
                    "POA.documentTypes.${type.type}.title"
                )

                desc?.let { add(it) }
            }
        }
    }

    /**
     * Returns null when there is no preset or the config data is null. Unlike buildPresetItems, it
     * lists every document type and adds an item even when that type's title is missing.
     */
    private suspend fun buildMoreExamplesEvent(preset: Preset?): ShowMoreExamplesEvent? {
        taggedLogger.logDebug(TAG, "buildMoreExamplesEvent, preset = $preset")
        preset ?: return null
        val agreementsSettings = dynamicRepository.getConfig().data as AgreementsSettings? ?: return null
        val validMonth = getString("sns_poa_instructions_validMonth")

        val weAccept = buildList {
            if (preset.options?.allowPoiAsPoa == true) {
                AgreementConfigHelper.getAdditionalStringAgreementParam(
                    agreementsSettings,
                    "POA.documentTypes.poiAsPoa.title"
                )?.let { add(ShowMoreExamplesEvent.Item(title = it)) }
            }

            preset.type?.forEach { type ->
                val title = AgreementConfigHelper.getAdditionalStringAgreementParam(
                    agreementsSettings,
                    String.format("POA.documentTypes.%s.title", type.type)
                )

                // The same truncation as in buildPresetItems, but this uses the long valid-month
                // template.
                val value = type.validMonths?.toInt()?.toString() ?: ""
                val month = validMonth?.replace("{poaValidMonths}", value)

                add(
                    ShowMoreExamplesEvent.Item(
                        title = title,
                        validMonth = month,
                        text = buildDocumentTypeTitles(type, agreementsSettings).joinToString(", ")
                    )
                )
            }
        }

        val weDontAccept = ArrayList<ShowMoreExamplesEvent.Item>()
        // Each line of the string becomes one item; a missing string leaves the list empty.
        getString("sns_poa_instructions_weDontAcceptList")?.split("\n")?.forEach {
            weDontAccept.add(ShowMoreExamplesEvent.Item(title = it))
        }

        return ShowMoreExamplesEvent(
            weAcceptTitle = getString("sns_poa_instructions_weAccept"),
            weAcceptIcon = SNSIconHandler.SNSCommonIcons.SUCCESS_FILLED.imageName,
            weAcceptItems = weAccept,
            weDontAcceptTitle = getString("sns_poa_instructions_weDontAccept"),
            weDontAcceptIcon = SNSIconHandler.SNSCommonIcons.FAILURE_FILLED.imageName,
            weDontAcceptItems = weDontAccept,
            closeButton = getString("sns_alert_action_dismiss")
        )
    }

    /**
     * Documents are matched by file equality, so every document sharing that file gets the new
     * rotation.
     */
    override fun onImageRotated(file: File, rotation: Int) {
        taggedLogger.logDebug(TAG, "onImageRotated, $rotation, $file")

        documents.update {
            it?.map { doc ->
                if (doc.file == file) {
                    doc.copy(rotation = rotation)
                } else {
                    doc
                }
            }
        }
    }

    private companion object {

        const val TAG = "SNSPoaViewModelV2"
    }

    /**
     * Fired only from the success branch of onDocumentsUploadCompleted.
     */
    data class DocumentUploaded(val document: Document) : ViewEvent
}
