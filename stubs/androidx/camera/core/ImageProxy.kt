// STAND-IN for androidx.camera.core.ImageProxy (the camera library is served only outside Maven Central): one camera
// frame, here held as a bitmap by whatever stands in for the camera, released with close().
package androidx.camera.core

import android.graphics.Bitmap

/**
 * Only size, bitmap and close; CameraX's ImageProxy also gives format, planes and image info.
 */
interface ImageProxy : AutoCloseable {
    val width: Int
    val height: Int

    fun toBitmap(): Bitmap

    override fun close()
}
