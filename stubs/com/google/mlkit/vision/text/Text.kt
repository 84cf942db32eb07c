// Stand-in for ML Kit's Text (see TextRecognition): the recognized text, its blocks and their lines with boxes.
package com.google.mlkit.vision.text

import android.graphics.Rect

class Text(val text: String, val textBlocks: List<TextBlock>) {
  class TextBlock(val lines: List<Line>)

  class Line(val text: String, val boundingBox: Rect?)
}
