/*
 * Gives typed access to the camera screen's title, the camera container, the CameraX preview, the
 * gallery and shutter buttons and the progress bar of layout fragment_camera. inflate produces the
 * view tree, and bind resolves all six views by id in one pass; getRoot returns the view bind was
 * given.
 */
package com.ixrevan.sns.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R

/**
 * The views of layout fragment_camera, by id.
 */
class FragmentCameraBinding private constructor(
    private val rootView: View,
    val snsCameraTitle: TextView,
    val snsCamera: ViewGroup,
    val snsCameraPreview: PreviewView,
    val snsCameraGallery: Button,
    val snsCameraTakePicture: Button,
    val snsCameraProgress: ProgressBar,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentCameraBinding =
            bind(inflater.inflate(R.layout.fragment_camera, parent, attachToParent))

        /**
         * The field names differ from the snake_case ids: for example, snsCameraPreview comes from
         * R.id.sns_camera_preview. Each lookup throws IllegalArgumentException if its id is
         * missing.
         */
        @JvmStatic
        fun bind(view: View): FragmentCameraBinding = FragmentCameraBinding(
            view,
            view.requireViewById(R.id.sns_camera_title),
            view.requireViewById(R.id.sns_camera),
            view.requireViewById(R.id.sns_camera_preview),
            view.requireViewById(R.id.sns_camera_gallery),
            view.requireViewById(R.id.sns_camera_take_picture),
            view.requireViewById(R.id.sns_camera_progress),
        )
    }
}
