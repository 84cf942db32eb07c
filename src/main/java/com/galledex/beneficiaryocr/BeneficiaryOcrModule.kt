/*
 * Runs on-device text recognition for an Expo app on a local image or on a PDF of one to five
 * pages, and returns positioned text lines to JavaScript. Each image or rendered page goes through
 * the Latin, Chinese and Japanese ML Kit recognizers in parallel. Successful results are merged in
 * that order, and Japanese lines are added only when hasJapaneseEvidenceSignal holds. toLines
 * turns each result into maps holding the text, a script and language guessed by scriptName, and a
 * box scaled to fractions of the image. Recognizers are created for each call and closed once
 * their tasks finish.
 */
package com.galledex.beneficiaryocr

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class BeneficiaryOcrModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("BeneficiaryOcr")

    // Rejects for a missing context, a scheme other than file or content, or an image that cannot
    // be decoded; otherwise resolves with engine and at most 240 lines.
    AsyncFunction("recognize") { imageUri: String, promise: Promise ->
      val context = appContext.reactContext
      if (context == null) {
        promise.reject("E_OCR_CONTEXT", "The OCR context is unavailable.", null)
        return@AsyncFunction
      }

      val uri = Uri.parse(imageUri)
      if (uri.scheme !in setOf("file", "content")) {
        promise.reject("E_OCR_IMAGE", "Only local image files are supported.", null)
        return@AsyncFunction
      }

      val image = try {
        InputImage.fromFilePath(context, uri)
      } catch (error: Exception) {
        promise.reject("E_OCR_IMAGE", "The selected image could not be decoded.", error)
        return@AsyncFunction
      }

      val latinRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
      val chineseRecognizer = TextRecognition.getClient(
        ChineseTextRecognizerOptions.Builder().build(),
      )
      val japaneseRecognizer = TextRecognition.getClient(
        JapaneseTextRecognizerOptions.Builder().build(),
      )
      val latinTask = latinRecognizer.process(image)
      val chineseTask = chineseRecognizer.process(image)
      val japaneseTask = japaneseRecognizer.process(image)
      // Lets the promise settle only once: if resolve throws inside the try, the catch sees
      // settled and does not reject as well.
      var settled = false

      // whenAllComplete fires when every task is done, failed or not, so one or two successes
      // still resolve; only all three failing rejects.
      Tasks.whenAllComplete(latinTask, chineseTask, japaneseTask).addOnCompleteListener {
        try {
          if (
            !latinTask.isSuccessful &&
            !chineseTask.isSuccessful &&
            !japaneseTask.isSuccessful
          ) {
            val error = latinTask.exception ?: chineseTask.exception ?: japaneseTask.exception
            if (!settled) {
              settled = true
              promise.reject("E_OCR_RECOGNITION", "Text recognition failed.", error)
            }
            return@addOnCompleteListener
          }

          val lines = mutableListOf<Map<String, Any?>>()
          if (latinTask.isSuccessful) {
            lines += latinTask.result.toLines("mlkit_latin", image.width, image.height)
          }
          if (chineseTask.isSuccessful) {
            lines += chineseTask.result.toLines("mlkit_chinese", image.width, image.height)
          }
          // Latin and Chinese lines are kept whenever their task succeeds, while Japanese lines
          // also need the evidence check.
          if (japaneseTask.isSuccessful && japaneseTask.result.hasJapaneseEvidenceSignal()) {
            lines += japaneseTask.result.toLines("mlkit_japanese", image.width, image.height)
          }

          if (!settled) {
            settled = true
            // The 240 cap applies after merging, so Japanese lines are dropped first; a line read
            // by several engines appears once per engine.
            promise.resolve(mapOf(
              "engine" to "mlkit_bundled",
              "lines" to lines.take(240),
            ))
          }
        } catch (error: Exception) {
          if (!settled) {
            settled = true
            promise.reject("E_OCR_RESULT", "Text recognition returned an invalid result.", error)
          }
        } finally {
          latinRecognizer.close()
          chineseRecognizer.close()
          japaneseRecognizer.close()
        }
      }
    }

    // After the same checks as recognize, the work moves to a new thread because Tasks.await
    // blocks; it resolves with one engine/lines map per page, in page order.
    AsyncFunction("recognizePdf") { pdfUri: String, promise: Promise ->
      val context = appContext.reactContext
      if (context == null) {
        promise.reject("E_OCR_CONTEXT", "The OCR context is unavailable.", null)
        return@AsyncFunction
      }

      val uri = Uri.parse(pdfUri)
      if (uri.scheme !in setOf("file", "content")) {
        promise.reject("E_OCR_PDF", "Only local PDF files are supported.", null)
        return@AsyncFunction
      }

      Thread {
        // Set just before resolve, so an error afterwards, for example while closing the
        // recognizers, renderer or descriptor, does not also reject.
        var resolved = false
        try {
          val descriptor = context.contentResolver.openFileDescriptor(uri, "r")
            ?: throw IllegalArgumentException("The selected PDF could not be opened.")
          descriptor.use {
            // Accepts 1 to 10,485,760 bytes; an empty file, or an unknown size where statSize is
            // -1, is refused.
            if (it.statSize !in 1..(10 * 1024 * 1024)) {
              throw IllegalArgumentException("Select a PDF no larger than 10 MB.")
            }
            PdfRenderer(it).use { renderer ->
              if (renderer.pageCount !in 1..5) {
                throw IllegalArgumentException("Select a PDF with between one and five pages.")
              }
              val latinRecognizer =
                TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
              val chineseRecognizer =
                TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())
              val japaneseRecognizer =
                TextRecognition.getClient(JapaneseTextRecognizerOptions.Builder().build())
              try {
                val pages = mutableListOf<Map<String, Any?>>()
                for (index in 0 until renderer.pageCount) {
                  // Fits the page within 1440 × 2048 pixels and keeps its aspect ratio: a 720 ×
                  // 960 page gets scale min(2.0, 2.133) = 2.0 and a 1440 × 1920 bitmap.
                  // coerceAtLeast(1) keeps the divisors and bitmap sizes above zero.
                  renderer.openPage(index).use { page ->
                    val scale = minOf(
                      1440.0 / page.width.coerceAtLeast(1),
                      2048.0 / page.height.coerceAtLeast(1),
                    )
                    val width = (page.width * scale).toInt().coerceAtLeast(1)
                    val height = (page.height * scale).toInt().coerceAtLeast(1)
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    try {
                      page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                      val image = InputImage.fromBitmap(bitmap, 0)
                      val latinTask = latinRecognizer.process(image)
                      val chineseTask = chineseRecognizer.process(image)
                      val japaneseTask = japaneseRecognizer.process(image)
                      // Waits without throwing for failed tasks, since whenAllComplete itself
                      // succeeds; the failures are checked just below.
                      Tasks.await(Tasks.whenAllComplete(latinTask, chineseTask, japaneseTask))
                      if (
                        !latinTask.isSuccessful &&
                        !chineseTask.isSuccessful &&
                        !japaneseTask.isSuccessful
                      ) {
                      // A page fails only when every recognizer fails, and a failed page makes
                      // the whole PDF reject.
                      throw latinTask.exception
                        ?: chineseTask.exception
                        ?: japaneseTask.exception
                        ?: IllegalStateException("Text recognition failed.")
                      }

                      val lines = mutableListOf<Map<String, Any?>>()
                      if (latinTask.isSuccessful) {
                        lines += latinTask.result.toLines("mlkit_latin", width, height)
                      }
                      if (chineseTask.isSuccessful) {
                        lines += chineseTask.result.toLines("mlkit_chinese", width, height)
                      }
                      if (japaneseTask.isSuccessful && japaneseTask.result.hasJapaneseEvidenceSignal()) {
                        lines += japaneseTask.result.toLines("mlkit_japanese", width, height)
                      }
                      pages += mapOf(
                        "engine" to "mlkit_bundled",
                        "lines" to lines.take(240),
                      )
                    } finally {
                      bitmap.recycle()
                    }
                  }
                }
                resolved = true
                promise.resolve(mapOf("pages" to pages))
              } finally {
                latinRecognizer.close()
                chineseRecognizer.close()
                japaneseRecognizer.close()
              }
            }
          }
        } catch (error: Exception) {
          if (!resolved) {
            promise.reject("E_OCR_PDF", "The selected PDF could not be recognized.", error)
          }
        }
      }.start()
    }
  }

  /**
   * Trims each line to 200 characters and drops blank lines and lines without a box. It divides
   * the box by the image size, so left 144 on width 1440 gives x 0.1. Confidence is always null,
   * and a non-positive size returns an empty list.
   */
  fun Text.toLines(
    engine: String,
    width: Int,
    height: Int,
  ): List<Map<String, Any?>> {
    if (width <= 0 || height <= 0) return emptyList()
    return textBlocks
      .flatMap { it.lines }
      .mapNotNull { line ->
        val text = line.text.trim().take(200)
        val box = line.boundingBox
        if (box == null || text.isEmpty()) return@mapNotNull null
        val script = scriptName(text)
        val language = when (script) {
          "Hans", "Hant" -> "zh"
          "Jpan" -> "ja"
          else -> "und"
        }
        mapOf(
          "text" to text,
          "confidence" to null,
          "script" to script,
          "language" to language,
          "engine" to engine,
          "box" to mapOf(
            "x" to box.left / width.toDouble(),
            "y" to box.top / height.toDouble(),
            "width" to box.width() / width.toDouble(),
            "height" to box.height() / height.toDouble(),
          ),
        )
      }
  }

  /**
   * The first match wins. Kana gives Jpan even beside Chinese characters; next, the
   * traditional-form set gives Hant; next, the simplified-form set or any code point in
   * 0x4E00..0x9FFF gives Hans; anything else is Latn. A kanji-only line such as 日本 is therefore
   * labelled Hans, with language zh.
   */
  private fun scriptName(text: String): String {
    if (text.any { isJapaneseKana(it.code) }) return "Jpan"
    if (text.any { it in "銀賬戶開戶轉賬國幣" }) return "Hant"
    if (text.any { it in "银行账户开户转账国币" || it.code in 0x4E00..0x9FFF }) return "Hans"
    return "Latn"
  }

/** True when a line names Japan, holds a Japanese postal code or contains kana. */
fun Text.hasJapaneseEvidenceSignal(): Boolean {
  // 日本 and Japan must fill the whole trimmed line, ignoring case, while the postal pattern, such
  // as 〒100-0001, may sit anywhere in it.
  val lines = text.lines()
  return lines.any { raw ->
    val line = raw.trim()
    line.equals("日本", true) || line.equals("Japan", true) ||
      Regex("〒\\s*\\d{3}-\\d{4}").containsMatchIn(line) || line.any { isJapaneseKana(it.code) }
  }
}

  // Hiragana and katakana letters and iteration marks; the middle dot and the prolonged sound mark are left out.
  private fun isJapaneseKana(code: Int): Boolean =
    code in 0x3041..0x3096 || code in 0x309D..0x309F || code in 0x30A1..0x30FA || code in 0x30FD..0x30FF

}
