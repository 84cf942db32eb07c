package com.ixrevan.sns.core.data.listener

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.ixrevan.sns.R

/**
 * Gives the SDK's screens their icons by name; an app may hand in its own, and a null answer leaves the
 * place empty.
 */
fun interface SNSIconHandler {
    /**
     * key is an imageName such as "default/close"; a null answer leaves the place empty.
     */
    fun onResolveIcon(context: Context, key: String): Drawable?

    enum class SNSCommonIcons(val imageName: String, internal val placeholder: Int) {
        // imageName is the key the handler is asked with; placeholder is the SDK's own drawable
        // for it.
        CLOSE("default/close", R.drawable.sns_ic_close),
        SEARCH("default/search", R.drawable.sns_ic_search),
        MORE("default/more", R.drawable.sns_ic_more),
        DISCLOSURE("default/disclosure", R.drawable.sns_ic_disclosure),
        ROTATE_CCW("default/rotate_ccw", R.drawable.sns_ic_rotate_ccw),
        WARNING_OUTLINE("default/warning", R.drawable.sns_ic_warning),
        SUCCESS_FILLED("default/success", R.drawable.sns_ic_success),
        FAILURE_FILLED("default/failure", R.drawable.sns_ic_failure),
        ICON_CAMERA("default/camera", R.drawable.sns_ic_camera),
        GALLERY_SMALL("default/gallery", R.drawable.sns_ic_gallery),
    }

    /**
     * The SDK's own icons: the placeholder drawable of each common icon.
     */
    object Default : SNSIconHandler {
        /**
         * An unknown key gives null; a known one gives its placeholder, e.g. "default/search"
         * gives sns_ic_search.
         */
        override fun onResolveIcon(context: Context, key: String): Drawable? =
            SNSCommonIcons.entries.firstOrNull { it.imageName == key }?.let { ContextCompat.getDrawable(context, it.placeholder) }
    }
}
