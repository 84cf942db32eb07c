/*
 * Shows an action row of the applicant data form, with a call-to-action text and an optional icon
 * inflated from a layout. The text, icon and tint properties push each new value straight into
 * those child views, which are looked up by id on every write. The tint comes from theme color
 * elements, with theme attributes as a fallback. The label is stored but not shown.
 */
package com.ixrevan.sns.core.widget.applicantData

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.view.isVisible
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.helper.ColorElementResolver
import com.ixrevan.sns.core.presentation.helper.iconDrawable
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.core.widget.SNSImageView
import com.ixrevan.sns.internal.core.common.resolveColorAttr

internal class SNSApplicantDataActionView(context: Context) : SNSApplicantDataBaseFieldView(context) {

    /**
     * Choice of tint: NEUTRAL resolves FIELD_CONTENT and CRITICAL resolves CONTENT_CRITICAL.
     */
    enum class Color {
        NEUTRAL, CRITICAL
    }

    /**
     * Stored only; no view displays it.
     */
    override var label: CharSequence? = null

    var text: CharSequence? = null
        set(value) {
            field = value
            getCtaView()?.text = value
        }

    /**
     * The name is resolved through iconDrawable, and the icon view is hidden when the name is null
     * or resolves to no drawable.
     */
    var icon: String? = null
        set(value) {
            field = value
            val drawable = value?.let { context.iconDrawable(it) }
            getIconView()?.setImageDrawable(drawable)
            getIconView()?.isVisible = drawable != null
        }

    /**
     * The NEUTRAL default is not pushed to the views at construction, because the setter runs only
     * on assignment.
     */
    var tintColor: Color = Color.NEUTRAL
        set(value) {
            field = value
            setActionTintColor(value)
        }

    init {
        // Inflation must happen before any setter is used, since the setters find their views by
        // id and skip the write when the lookup returns null.
        LayoutInflater.from(context).inflate(R.layout.sns_layout_applicant_data_action_field, this, true)
        onInitializationFinished()
    }

    private fun getCtaView(): TextView? = findViewById(R.id.sns_action_cta)
    private fun getIconView(): SNSImageView? = findViewById(R.id.sns_action_icon)

    private fun obtainTintColor(color: Color): Int {
        // Both colors are resolved on each call, and each falls back to its theme attribute when
        // the theme element is missing.
        val criticalColor = ColorElementResolver.resolve(this, SNSColorElement.CONTENT_CRITICAL) ?: context.resolveColorAttr(R.attr.sns_colorOnRejected)
        val neutralColor = ColorElementResolver.resolve(this, SNSColorElement.FIELD_CONTENT) ?: context.resolveColorAttr(R.attr.sns_colorOnProcessing)
        return when (color) {
            Color.NEUTRAL -> neutralColor
            Color.CRITICAL -> criticalColor
        }
    }

    private fun setActionTintColor(color: Color) {
        val tint = obtainTintColor(color)

        // The icon and the text get the same tint so they match.
        getIconView()?.setImageTintList(ColorStateList.valueOf(tint))
        getCtaView()?.setTextColor(tint)
    }

}
