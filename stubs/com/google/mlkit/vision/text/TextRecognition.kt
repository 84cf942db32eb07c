// Stand-in for ML Kit text recognition, which can't run on the JVM (and whose Chinese and Japanese models are not
// served): each recognizer hands the image to Debian's Tesseract (the `tesseract` command with the languages of its
// options), groups the words of its TSV output into lines and blocks with their boxes, and answers with a real
// play-services Task.
package com.google.mlkit.vision.text

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.Executors

/** The options of one recognizer: here, the Tesseract languages that stand in for its model. */
interface TextRecognizerOptionsInterface {
  val tesseractLanguages: String
}

object TextRecognition {
  @JvmStatic
  fun getClient(options: TextRecognizerOptionsInterface) = TextRecognizer(options.tesseractLanguages)
}

class TextRecognizer internal constructor(private val languages: String) : Closeable {
  fun process(image: InputImage): Task<Text> = Tasks.call(executor) { recognize(image) }

  override fun close() = Unit

  private fun recognize(image: InputImage): Text {
    val process = ProcessBuilder("tesseract", image.file.path, "stdout", "-l", languages, "tsv")
      .redirectError(ProcessBuilder.Redirect.DISCARD)
      .apply { environment()["OMP_THREAD_LIMIT"] = "1" }
      .start()
    // Columns: level, page, block, paragraph, line, word, left, top, width, height, confidence, text.
    val words = process.inputStream.bufferedReader().readLines()
      .map { it.split('\t') }
      .filter { it.size == 12 && it[0] == "5" && it[11].isNotBlank() }
    val code = process.waitFor()
    // A failed run fails the Task with IOException, where ML Kit fails with MlKitException.
    if (code != 0) throw IOException("tesseract -l $languages exited with $code")
    val blocks = words.groupBy { it[2] }.values.map { block ->
      Text.TextBlock(block.groupBy { it[3] + "." + it[4] }.values.map(::line))
    }
    return Text(blocks.joinToString("\n") { block -> block.lines.joinToString("\n") { it.text } }, blocks)
  }

  private fun line(words: List<List<String>>): Text.Line {
    val text = StringBuilder()
    val box = Rect()
    for (word in words) {
      val (left, top, width, height) = word.subList(6, 10).map(String::toInt)
      // Tesseract splits CJK text into words; ideographs and kana join without a space, as they are written.
      if (text.isNotEmpty() && !(text.last().code >= 0x2E80 && word[11].first().code >= 0x2E80)) text.append(' ')
      text.append(word[11])
      box.union(left, top, left + width, top + height)
    }
    return Text.Line(text.toString(), box)
  }

  private companion object {
    val executor = Executors.newCachedThreadPool()
  }
}
