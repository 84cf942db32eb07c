/*
 * Robolectric tests of the "BeneficiaryOcr" Expo module, taken from the app's module registry and
 * called the way JS calls it. The helpers png and pdf render text into temporary files, and call
 * passes their file URIs to the module and waits for the promise. The tests check the recognized
 * text, script, language, engine and fractional box of each line, the dropping of Japanese lines
 * unless there is Japanese evidence, and the rejection codes for bad input.
 */
package com.galledex.beneficiaryocr

import android.net.Uri
import android.os.Looper
import com.galledex.android.MainApplication
import expo.modules.kotlin.Promise
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import javax.imageio.ImageIO
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeneficiaryOcrModuleTest {
  /** Calls the module as JS does and waits for its promise: the rejection's code, or null and the value. */
  private fun call(function: String, uri: String): Pair<String?, Any?> {
    // An AtomicReference because the module may settle the promise on another thread while this
    // thread polls.
    val outcome = AtomicReference<Pair<String?, Any?>>()
    val promise = object : Promise {
      override fun resolve(value: Any?) = outcome.set(null to value)

      // A rejection is stored as its code and message, so the second value is then the message and
      // not a result.
      override fun reject(code: String, message: String?, cause: Throwable?) = outcome.set(code to message)
    }
    (RuntimeEnvironment.getApplication() as MainApplication).appContext.registry
      .getModule("BeneficiaryOcr")!!.call(function, listOf(uri), promise)
    // Each round drains the main looper, because the module may post its answer there, then sleeps
    // briefly to let background work finish.
    while (outcome.get() == null) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(20)
    }
    return outcome.get()
  }

  @Suppress("UNCHECKED_CAST")
  private fun lines(result: Any?) = (result as Map<String, Any?>)["lines"] as List<Map<String, Any?>>

  /**
   * deleteOnExit removes the file only when the JVM exits, not after each test.
   */
  private fun file(suffix: String) = File.createTempFile("ocr", suffix).apply { deleteOnExit() }

  private fun uri(file: File) = Uri.fromFile(file).toString()

  /** A PNG with one line of text each, Latin lines in DejaVu Sans and others in Droid Sans Fallback. */
  private fun png(vararg lines: String): String {
    // Fonts load from fixed system paths, so these tests need DejaVu and Droid fonts installed;
    // createFont throws if a file is missing.
    fun font(path: String) = Font.createFont(Font.TRUETYPE_FONT, File("/usr/share/fonts/truetype/$path"))
      .deriveFont(40f)
    val latin = font("dejavu/DejaVuSans.ttf")
    val cjk = font("droid/DroidSansFallbackFull.ttf")
    // 80 px per line plus 40: three lines give a 280 px image with baselines at 70, 150 and 230.
    val image = BufferedImage(800, 80 * lines.size + 40, BufferedImage.TYPE_INT_RGB)
    with(image.createGraphics()) {
      color = Color.WHITE
      fillRect(0, 0, image.width, image.height)
      color = Color.BLACK
      lines.forEachIndexed { i, line ->
        font = if (line.all { it.code < 0x2E80 }) latin else cjk
        drawString(line, 40, 70 + 80 * i)
      }
    }
    return uri(file(".png").also { ImageIO.write(image, "png", it) })
  }

  /** A PDF of A4 pages, the first ones holding the given lines. */
  private fun pdf(pages: Int, vararg text: String): String {
    val file = file(".pdf")
    PDDocument().use { document ->
      repeat(pages) { i ->
        val page = PDPage(PDRectangle.A4).also(document::addPage)
        // Pages beyond the texts given stay blank, so pdf(6) makes six empty pages.
        if (i < text.size) PDPageContentStream(document, page).use {
          it.beginText()
          // Helvetica is a Standard 14 font, so no font file has to be embedded.
          it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 28f)
          // PDF coordinates start at the bottom left: on an A4 page 842 points tall, y = 700 puts
          // the line near the top.
          it.newLineAtOffset(60f, 700f)
          it.showText(text[i])
          it.endText()
        }
      }
      document.save(file)
    }
    return uri(file)
  }

  @Test
  fun recognizeReadsLatinAndChineseLinesWithFractionalBoxes() {
    val (code, result) = call("recognize", png("Account Name JOHN SMITH", "Bank Code 12345", "银行账户"))
    assertEquals(null, code)
    assertEquals("mlkit_bundled", (result as Map<*, *>)["engine"])
    val lines = lines(result)
    val name = lines.first { it["text"] == "Account Name JOHN SMITH" }
    assertEquals(listOf("Latn", "und", "mlkit_latin"), listOf(name["script"], name["language"], name["engine"]))
    val box = name["box"] as Map<*, *>
    // The text starts at x = 40 in an 800 px image, so x should be 0.05 of the width, within 0.02.
    assertEquals(40 / 800.0, box["x"] as Double, 0.02)
    // About 600 of 800 px, within 0.1, means the width is a fraction of the image width and not a
    // count of pixels.
    assertEquals(0.75, box["width"] as Double, 0.1)
    assertTrue(lines.any { it["text"] == "Bank Code 12345" })
    val chinese = lines.first { it["text"] == "银行账户" }
    assertEquals(listOf("Hans", "zh", "mlkit_chinese"), listOf(chinese["script"], chinese["language"], chinese["engine"]))
    // No kana, postal mark or "日本": the Japanese recognizer's lines are left out.
    assertTrue(lines.none { it["engine"] == "mlkit_japanese" })
  }

  @Test
  fun recognizeKeepsJapaneseLinesOnJapaneseEvidence() {
    val lines = lines(call("recognize", png("みずほ銀行")).second)
    val japanese = lines.filter { it["engine"] == "mlkit_japanese" }
    // Only one line must match, and a substring test allows the recognizer to split the text or
    // add characters to it.
    assertTrue(japanese.any { it["script"] == "Jpan" && it["language"] == "ja" && "みずほ" in it["text"] as String })
  }

  @Test
  fun recognizeRejectsRemoteUrisAndFilesThatAreNotImages() {
    // Both an http URI and a .png file that holds plain text must be rejected with the same code.
    assertEquals("E_OCR_IMAGE", call("recognize", "http://localhost/cheque.png").first)
    assertEquals("E_OCR_IMAGE", call("recognize", uri(file(".png").apply { writeText("not an image") })).first)
  }

  @Test
  fun recognizePdfReadsEachPage() {
    val (code, result) = call("recognizePdf", pdf(2, "Beneficiary JANE DOE", "IBAN DE89 3704 0044"))
    assertEquals(null, code)
    @Suppress("UNCHECKED_CAST")
    val pages = (result as Map<String, Any?>)["pages"] as List<Map<String, Any?>>
    assertEquals(2, pages.size)
    assertTrue(lines(pages[0]).any { it["text"] == "Beneficiary JANE DOE" && it["engine"] == "mlkit_latin" })
    assertTrue(lines(pages[1]).any { it["text"] == "IBAN DE89 3704 0044" })
  }

  @Test
  fun recognizePdfRejectsEmptyFilesAndMoreThanFivePages() {
    // createTempFile leaves the file empty, and pdf(6) has one page more than the five the test
    // name allows.
    assertEquals("E_OCR_PDF", call("recognizePdf", uri(file(".pdf"))).first)
    assertEquals("E_OCR_PDF", call("recognizePdf", pdf(6)).first)
  }
}
