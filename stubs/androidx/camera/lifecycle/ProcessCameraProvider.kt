// STAND-IN for androidx.camera.lifecycle.ProcessCameraProvider (the camera library is served only outside Maven
// Central): binds use cases to a file-backed camera (androidx.camera.core.FileCamera) that gives frames while the
// lifecycle owner is started, stops when it stops, and is closed when the owner is destroyed or on unbindAll().
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FileCamera
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
    private val bound = mutableListOf<Pair<LifecycleOwner, FileCamera>>()

    /** Call on the main thread, as with the library. */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera {
        // No checks here; CameraX throws if a use case is bound to another owner or no camera
        // matches.
        val camera = FileCamera(selector, useCases.toList())
        bound += owner to camera
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) = camera.start()
            override fun onStop(owner: LifecycleOwner) = camera.stop()
            override fun onDestroy(owner: LifecycleOwner) {
                owner.lifecycle.removeObserver(this)
                camera.close()
                bound.removeAll { it.second === camera }
            }
        })
        return camera
    }

    fun unbindAll() {
        bound.forEach { it.second.close() }
        bound.clear()
    }

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            ResolvableFuture.create<ProcessCameraProvider>().apply { set(instance) }
    }
}
