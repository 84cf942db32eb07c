// Stand-in for the secure input library's generic text field.
package com.torsadex.vgscollect.widget

import android.content.Context
import com.torsadex.vgscollect.view.InputFieldView

class VGSEditText(context: Context) : InputFieldView(context) {
  fun setEnabledTokenization(isEnabled: Boolean) {
    tokenization = isEnabled
  }
}
