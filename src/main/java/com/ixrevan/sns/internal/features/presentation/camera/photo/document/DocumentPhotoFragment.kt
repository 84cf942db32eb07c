package com.ixrevan.sns.internal.features.presentation.camera.photo.document

import androidx.fragment.app.Fragment

/** Screen named by FragmentScreenMapper; no file of this program gives it a body. */
internal class DocumentPhotoFragment : Fragment()
