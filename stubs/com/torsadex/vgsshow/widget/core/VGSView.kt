// Stand-in for the secure display library's base view: holds the platform view [T] that shows the value
// found at its content path in a reveal response.
package com.torsadex.vgsshow.widget.core

import android.content.Context
import android.view.View
import android.widget.FrameLayout

abstract class VGSView<T : View>(context: Context) : FrameLayout(context) {
  internal var contentPath: String? = null

  fun setContentPath(contentPath: String) {
    this.contentPath = contentPath
  }

  internal abstract fun show(value: String)
}
