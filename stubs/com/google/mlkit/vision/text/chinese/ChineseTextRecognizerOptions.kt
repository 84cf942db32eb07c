// Stand-in for ML Kit's Chinese recognizer options (see TextRecognition): Tesseract's simplified and traditional
// Chinese data.
package com.google.mlkit.vision.text.chinese

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface

class ChineseTextRecognizerOptions private constructor() : TextRecognizerOptionsInterface {
  override val tesseractLanguages = "chi_sim+chi_tra"

  /**
   * This builder offers no setExecutor, unlike ML Kit's.
   */
  class Builder {
    fun build() = ChineseTextRecognizerOptions()
  }
}
