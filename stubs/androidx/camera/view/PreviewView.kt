// STAND-IN for androidx.camera.view.PreviewView (the camera library is served only outside Maven Central): a frame
// that shows, in an ImageView child, each frame that the file-backed camera (androidx.camera.core.FileCamera) hands
// to its surface provider; previewStreamState turns STREAMING with the first frame shown.
package androidx.camera.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.Preview
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

open class PreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    enum class StreamState { IDLE, STREAMING }

    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val main = Handler(Looper.getMainLooper())
    private val streamState = MutableLiveData(StreamState.IDLE)

    init {
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    val previewStreamState: LiveData<StreamState> get() = streamState

    val surfaceProvider: Preview.SurfaceProvider = Preview.SurfaceProvider { frame ->
        main.post {
            image.setImageBitmap(frame)
            // Never set back to IDLE here, unlike PreviewView when the stream stops.
            if (streamState.value != StreamState.STREAMING) streamState.value = StreamState.STREAMING
        }
    }
}
