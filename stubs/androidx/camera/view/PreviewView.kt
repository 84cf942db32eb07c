// STAND-IN for androidx.camera.view.PreviewView (the camera library is served only outside Maven Central): a plain
// frame with no camera behind it, so that the document camera's overlay can be laid out around a preview.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class PreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs)
