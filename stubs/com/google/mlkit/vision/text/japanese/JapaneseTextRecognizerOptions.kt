// Stand-in for ML Kit's Japanese recognizer options (see TextRecognition): Tesseract's Japanese data.
package com.google.mlkit.vision.text.japanese

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface

class JapaneseTextRecognizerOptions private constructor() : TextRecognizerOptionsInterface {
  override val tesseractLanguages = "jpn"

  /**
   * This builder offers no setExecutor, unlike ML Kit's.
   */
  class Builder {
    fun build() = JapaneseTextRecognizerOptions()
  }
}
