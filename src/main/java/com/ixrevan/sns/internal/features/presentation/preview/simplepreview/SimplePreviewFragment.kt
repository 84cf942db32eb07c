/*
 * Shows a captured or picked document photo in a bottom-sheet-style screen and hands the user's
 * choice back to the caller as a result bundle under "result_data". newInstance puts the preview
 * and the doc set type into the arguments, and every later read (view model factory, payload,
 * result, rotate button) takes them from there. render switches between a blocking layout (warning
 * and retake only) and a normal layout (continue and retake), depending on the state the view
 * model emits. The rotate option updates the rotation field, which createResult compares with the
 * preview's own rotation when the user confirms.
 */
package com.ixrevan.sns.internal.features.presentation.preview.simplepreview

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.presentation.base.BaseBindingFragment
import com.ixrevan.sns.core.presentation.helper.MetricElementResolver
import com.ixrevan.sns.core.presentation.helper.isDarkTheme
import com.ixrevan.sns.core.presentation.helper.iconDrawable
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.core.theme.SNSMetricElement
import com.ixrevan.sns.databinding.SnsFragmentSimplePreviewBinding
import com.ixrevan.sns.internal.core.analytics.Control
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.analytics.track
import com.ixrevan.sns.internal.core.common.bindText
import com.ixrevan.sns.internal.core.common.setOnClick
import com.ixrevan.sns.internal.features.domain.documents.DocumentPickResult
import com.ixrevan.sns.internal.features.domain.documents.PhotoPreviewWithQuality
import java.io.File

internal class SimplePreviewFragment : BaseBindingFragment<SnsFragmentSimplePreviewBinding, SimplePreviewViewModel.PreviewState, SimplePreviewViewModel>() {

    /**
     * Resolves to the fragment itself, so the view model is kept in this fragment's own
     * ViewModelStore.
     */
    private val ownerLazy: Lazy<ViewModelStoreOwner> = lazy(LazyThreadSafetyMode.NONE) { this }

    /**
     * The factory runs the first time getViewModel reads the lazy; requireNotNull throws
     * IllegalArgumentException if "image_data" is absent from the arguments at that point.
     */
    private val viewModelLazy = createViewModelLazy(SimplePreviewViewModel::class, { ownerLazy.value.viewModelStore }, {
        (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }) {
        SimplePreviewViewModelFactory(requireNotNull(getPhotoPreview()), this, arguments, serviceLocator)
    }

    override val screen: Screen = Screen.DocumentPreviewScreen

    /**
     * Falls back to "TYPE_UNKNOWN" when there are no arguments or the key is missing.
     */
    private val docSetType: String
        get() = arguments?.getString("doc_set_type") ?: "TYPE_UNKNOWN"
    /**
     * Current user rotation, compared against the preview's rotation in createResult; until the
     * user turns the photo it is the preview's own, read once the arguments are set.
     */
    private var rotation: Int? = null
        get() = field ?: getPhotoPreview()?.rotation

    override fun getOpenPayload(): Map<String, Any> = buildOpenPayload()

    override fun getIdDocSetType() = docSetType

    /**
     * Used both as the screen-open payload and with each button's analytics event; an absent
     * preview gives an empty map, and any quality result other than OK counts as an image issue.
     */
    private fun buildOpenPayload(): Map<String, Any> {
        val preview = getPhotoPreview() ?: return emptyMap()
        val hasImageIssues = preview.qualityCheckResult != PhotoPreviewWithQuality.QualityCheckResult.OK
        return mapOf(
            "isFromGallery" to preview.fromGallery,
            "hasImageIssues" to hasImageIssues
        )
    }

    private fun getImageFile(): File? = getPhotoPreview()?.file

    /**
     * Reads the parcelable from the arguments again on every call; returns null when the arguments
     * or the key are missing.
     */
    private fun getPhotoPreview(): PhotoPreviewWithQuality? = arguments?.getParcelable("image_data")

    override fun getViewModel(): SimplePreviewViewModel {
        return viewModelLazy.value
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): SnsFragmentSimplePreviewBinding {
        return SnsFragmentSimplePreviewBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            // Rebuilt on each view creation: only the top two corners are rounded, so the bottom
            // edge stays square.
            container.background = run {
                // A radius from the theme resolver wins; when it returns null, the dimension
                // resource is converted from pixels to a float.
                val cornerRadius = MetricElementResolver.resolveMetric(SNSMetricElement.BOTTOM_SHEET_CORNER_RADIUS)
                    ?: this@SimplePreviewFragment.requireContext().resources
                        .getDimensionPixelSize(com.ixrevan.sns.R.dimen.sns_bottom_sheet_corner_radius)
                        .toFloat()
                val backgroundColor = run {
                    val theme = MetricElementResolver.currentTheme()

                    // The themed color is used only when a current theme exists and resolves the
                    // element; otherwise the resource color is used.
                    theme?.let {
                        MetricElementResolver.resolveColor(theme, SNSColorElement.BOTTOM_SHEET_BACKGROUND, container.isDarkTheme)
                    }
                        ?: ContextCompat.getColor(this@SimplePreviewFragment.requireContext(), com.ixrevan.sns.R.color.sns_bottomSheetBackground)
                }
                val shape = ShapeAppearanceModel()
                    .toBuilder()
                    .setTopLeftCorner(CornerFamily.ROUNDED, cornerRadius)
                    .setTopRightCorner(CornerFamily.ROUNDED, cornerRadius)
                    .build()

                val shapeDrawable = MaterialShapeDrawable(shape)
                shapeDrawable.fillColor = ColorStateList.valueOf(backgroundColor)
                shapeDrawable
            }
        }
        binding?.toolbar?.apply {
            setOptionButtonDrawable(context.iconDrawable(SNSIconHandler.SNSCommonIcons.ROTATE_CCW.imageName))
            // Rotates the image view counterclockwise, then stores the view's resulting rotation.
            // This overrides the preview's rotation that the getter would otherwise return.
            setOnOptionButtonClickListener {
                binding?.photoView?.rotateCCW()
                this@SimplePreviewFragment.rotation = binding?.photoView?.imageRotation
            }
            // Shown only when a preview exists and did not come from the gallery.
            setOptionButtonVisible(getPhotoPreview()?.let { !it.fromGallery } ?: false)
            iconTintList = ColorStateList.valueOf(Color.WHITE)
            optionButtonTintList = ColorStateList.valueOf(Color.WHITE)
        }

        // Presets a cancelled result before any button is pressed. Because retake is true,
        // createResult builds PreviewRetake, and the cancelled flag has no effect.
        setResult(Activity.RESULT_CANCELED, createResult(retake = true, cancelled = true))
    }

    /**
     * retake=true always gives PreviewRetake. retake=false with cancelled=true gives
     * PreviewSuccess. Both false gives PreviewUploadRequest carrying the rotation.
     */
    private fun createResult(retake: Boolean, cancelled: Boolean): Bundle {
        val documentPickResult = if (retake) {
            DocumentPickResult.PreviewRetake(getImageFile(), getPhotoPreview()?.fromGallery ?: false)
        } else {
            if (cancelled) {
                DocumentPickResult.PreviewSuccess(getImageFile())
            } else {
                // Only a rotation that differs from the preview's is sent. For example, with a
                // preview at 0 and one turn by the user, the view's new rotation is sent. If the
                // user never rotates, the getter returns the preview's own value, the two are
                // equal, and null is sent.
                val realRotation = if (rotation != getPhotoPreview()?.rotation) {
                    rotation
                } else {
                    null
                }
                DocumentPickResult.PreviewUploadRequest(getImageFile(), realRotation)
            }
        }
        return bundleOf("result_data" to documentPickResult)
    }

    override fun render(state: SimplePreviewViewModel.PreviewState, savedInstanceState: Bundle?) {
        binding?.apply {
            // Blocking state: the photo has a problem, so the continue action is removed and the
            // primary button becomes retake.
            if (state is SimplePreviewViewModel.PreviewState.Blocking) {
                // rotation is non-null when the user has rotated, or when the preview supplies its
                // own rotation through the getter.
                if ( rotation != null) {
                    photoView.setImageBitmapWithRotation(state.bitmap, rotation!!)
                } else {
                    photoView.setImageBitmap(state.bitmap)
                }
                primaryButton.text = state.retakeButton
                secondaryButton.visibility = View.GONE
                warningIcon.visibility = View.VISIBLE
                warningText.visibility = View.VISIBLE
                warningText.bindText(state.text)
                
                // Set warning icon using iconDrawable and critical color
                val warningDrawable = requireContext().iconDrawable(SNSIconHandler.SNSCommonIcons.WARNING_OUTLINE.imageName)
                warningIcon.setImageDrawable(warningDrawable)
                
                // Set warning icon tint to critical color
                MetricElementResolver.currentTheme()?.let { theme ->
                    MetricElementResolver.resolveColor(theme, SNSColorElement.CONTENT_CRITICAL, warningIcon.isDarkTheme)
                }?.let { criticalColor ->
                    warningIcon.imageTintList = ColorStateList.valueOf(criticalColor)
                }
                
                // In this state the primary button produces the same retake result as the
                // secondary button in the normal state.
                primaryButton.setOnClick {
                    analyticsDelegate.track(Control.RetakeButton, buildOpenPayload())
                    finishWithResult(data = createResult(retake = true, cancelled = false))
                }
            } else if (state is SimplePreviewViewModel.PreviewState.Normal) {
                // Normal state: the bitmap is set without applying the stored rotation, and the
                // warning views are hidden.
                photoView.setImageBitmap(state.bitmap)
                primaryButton.text = state.continueButton
                secondaryButton.text = state.retakeButton
                secondaryButton.visibility = View.VISIBLE
                warningIcon.visibility = View.GONE
                warningText.visibility = View.GONE

                secondaryButton.setOnClick {
                    analyticsDelegate.track(Control.RetakeButton, buildOpenPayload())
                    finishWithResult(data = createResult(retake = true, cancelled = false))
                }
                // Confirm sends an upload request with the rotation computed in createResult.
                primaryButton.setOnClick {
                    analyticsDelegate.track(Control.ConfirmButton, buildOpenPayload())
                    finishWithResult(data = createResult(retake = false, cancelled = false))
                }
            }
        }
    }

    companion object {

        /**
         * data may be null here, but the view model factory requires it to be present once
         * getViewModel is first called.
         */
        fun newInstance(data: PhotoPreviewWithQuality?, docSetType: String): SimplePreviewFragment {
            return SimplePreviewFragment().apply {
                arguments = bundleOf(
                    "image_data" to data,
                    "doc_set_type" to docSetType
                )
            }
        }

    }
}
