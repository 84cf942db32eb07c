// Stand-in for the secure input library's social security number field.
package com.torsadex.vgscollect.widget

import android.content.Context
import com.torsadex.vgscollect.view.InputFieldView

class SSNEditText(context: Context) : InputFieldView(context) {
  fun setEnabledTokenization(isEnabled: Boolean) {
    tokenization = isEnabled
  }
}
