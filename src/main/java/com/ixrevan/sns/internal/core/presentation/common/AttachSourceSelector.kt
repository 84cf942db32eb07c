/*
 * Shows a popup menu anchored to a view with a camera item and a gallery item. Each item has a
 * tinted icon and a label taken from the strings that launch supplies. Choosing an item records an
 * analytics control event and then runs the matching callback given to the constructor.
 */
package com.ixrevan.sns.internal.core.presentation.common

import android.content.res.ColorStateList
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.core.presentation.helper.ColorElementResolver
import com.ixrevan.sns.core.presentation.helper.iconDrawable
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.internal.core.analytics.Control
import com.ixrevan.sns.internal.core.analytics.track

/**
 * Holds no state beyond the two callbacks, and each showSourcePicker call builds a new PopupMenu.
 */
internal class AttachSourceSelector(
    fragment: BaseFragment,
    private val cameraCallback: () -> Unit,
    private val galleryCallback: () -> Unit,
) : LifecycleComponent(fragment) {

    override val componentName: String get() = "AttachSourceSelector"

    /**
     * Passes the gallery callback before the camera one, in the parameter order the helper
     * declares, so the camera item runs cameraCallback and the gallery item galleryCallback.
     */
    fun showSourcePicker(view: View) = launch { strings ->
        showPopupMenu(
            view,
            strings("sns_prompt_documentSource_action_camera"),
            strings("sns_prompt_documentSource_action_gallery"),
            galleryCallback,
            cameraCallback
        )
    }

    private fun showPopupMenu(
        view: View,
        cameraLabel: CharSequence?,
        galleryLabel: CharSequence?,
        onGallery: () -> Unit,
        onCamera: () -> Unit,
    ) {
        val context = fragment.requireContext()

        // The tint comes from the CONTENT_WEAK theme element resolved against the anchor view. It
        // falls back to the sns_contentWeak color resource when that resolves to null.
        val color = ColorElementResolver.resolve(view, SNSColorElement.CONTENT_WEAK)
            ?: ContextCompat.getColor(context, R.color.sns_contentWeak)

        val popupMenu = PopupMenu(context, view)
        // Popup menus hide item icons by default, so this forces the tinted camera and gallery
        // icons to be drawn.
        popupMenu.setForceShowIcon(true)

        popupMenu.menu.add(cameraLabel).apply {
            // When iconDrawable returns null, the item simply has no icon and the tint step is
            // skipped.
            icon = context.iconDrawable(
                SNSIconHandler.SNSCommonIcons.ICON_CAMERA.imageName
            )?.apply {
                setTintList(ColorStateList.valueOf(color))
            }
        }.setOnMenuItemClickListener { onCameraItemClicked(onCamera, it) }

        popupMenu.menu.add(galleryLabel).apply {
            icon = context.iconDrawable(
                SNSIconHandler.SNSCommonIcons.GALLERY_SMALL.imageName
            )?.apply {
                setTintList(ColorStateList.valueOf(color))
            }
        }.setOnMenuItemClickListener { onGalleryItemClicked(onGallery, it) }

        popupMenu.show()
    }

    private fun onCameraItemClicked(onCamera: () -> Unit, item: MenuItem): Boolean {
        // The event is tracked before the callback runs, so it is recorded even if the callback
        // throws. Returning true marks the click as consumed.
        analytics.track(Control.DocumentSourceCamera)
        onCamera()
        return true
    }

    private fun onGalleryItemClicked(onGallery: () -> Unit, item: MenuItem): Boolean {
        analytics.track(Control.DocumentSourceGallery)
        onGallery()
        return true
    }
}
