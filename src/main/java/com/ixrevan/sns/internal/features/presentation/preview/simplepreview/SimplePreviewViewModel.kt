/*
 * Turns the previewed file into a bitmap and emits one screen state chosen by the file's quality
 * check. The file is read on the IO dispatcher: PDFs are rendered from a page, and other files are
 * decoded with sampling, both bounded by MAX_DIMENSION. The quality result then picks either a
 * state that offers confirm and retake or a blocking state with an issue message and only retake.
 * Labels come from config.strings, so each label is null when no strings are loaded.
 */
package com.ixrevan.sns.internal.features.presentation.preview.simplepreview

import android.graphics.Bitmap
import com.ixrevan.sns.core.presentation.base.ScreenConfig
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.internal.core.common.decodeSampledBitmap
import com.ixrevan.sns.internal.core.common.mimeType
import com.ixrevan.sns.internal.core.common.pdfFrameToBitmap
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.domain.documents.PhotoPreviewWithQuality
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class SimplePreviewViewModel(
    val preview: PhotoPreviewWithQuality,
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository
) : StringProvider(commonRepository, dynamicRepository) {

    companion object {
        /**
         * Size bound passed to both the PDF renderer and the sampled decoder.
         */
        const val MAX_DIMENSION = 1920
    }

    sealed class PreviewState : StringProvider.ViewState.Content() {

        data class Normal(
            val bitmap: Bitmap?,
            val continueButton: String?,
            val retakeButton: String?
        ) : PreviewState()

        /**
         * Has no continue label, so this state offers only retaking.
         */
        data class Blocking(val bitmap: Bitmap?, val text: String?, val retakeButton: String?) : PreviewState()
    }

    override fun observeState(config: ScreenConfig): Flow<PreviewState?> {
        return flow {
            // Runs on each collection of the flow. A null file skips the PDF check and falls to
            // the else branch, giving a null bitmap.
            val bitmap = withContext(Dispatchers.IO) {
                // PDF files are rendered from their first page
                if (preview.file?.mimeType() == "application/pdf") {
                    preview.file.pdfFrameToBitmap(MAX_DIMENSION, 0)
                } else {
                    preview.file?.decodeSampledBitmap(MAX_DIMENSION)
                }
            }

            emit(
                when (preview.qualityCheckResult) {
                    PhotoPreviewWithQuality.QualityCheckResult.OK -> PreviewState.Normal(
                        bitmap = bitmap,
                        continueButton = config.strings?.getString("sns_preview_general_action_confirm"),
                        retakeButton = config.strings?.getString("sns_preview_general_action_retake")
                    )
                    // Uses the photo retake key, while the OK branch uses the general one.
                    PhotoPreviewWithQuality.QualityCheckResult.BLOCKING ->
                        PreviewState.Blocking(
                            bitmap = bitmap,
                            text = config.strings?.getString("sns_preview_imageIssues_subtitle"),
                            retakeButton = config.strings?.getString("sns_preview_photo_action_retake")
                        )
                }
            )
        }
    }
}
