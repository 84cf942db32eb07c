// Stand-in for ML Kit's Latin recognizer options (see TextRecognition): Tesseract's English data.
package com.google.mlkit.vision.text.latin

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface

/**
 * No Builder here, unlike ML Kit's class.
 */
class TextRecognizerOptions private constructor() : TextRecognizerOptionsInterface {
  override val tesseractLanguages = "eng"

  companion object {
    @JvmField
    val DEFAULT_OPTIONS = TextRecognizerOptions()
  }
}
