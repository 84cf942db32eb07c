// Stand-in for the secure input library's field: an edit box whose text is submitted under its field name.
package com.torsadex.vgscollect.view

import android.content.Context
import android.widget.EditText

abstract class InputFieldView(context: Context) : EditText(context) {
  internal var fieldName: String? = null

  /** A tokenized field is sent for the vault to keep, which answers with an alias in its place. */
  internal var tokenization = false

  fun setFieldName(fieldName: String) {
    this.fieldName = fieldName
  }
}
