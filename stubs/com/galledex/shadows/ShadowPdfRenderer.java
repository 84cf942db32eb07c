// Stand-in for Android's PdfRenderer under Robolectric, whose native renderer renders nothing: a Robolectric shadow
// (enabled in src/test/resources/robolectric.properties) that hands the document to Apache PDFBox for the page
// count, the page sizes (in points, as PdfRenderer gives them) and the pixels. The callers pass no clip and no
// transform, so a page fills the whole bitmap.
package com.galledex.shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
  @RealObject private PdfRenderer realRenderer;
  private PDDocument document;

  @Implementation
  protected void __constructor__(ParcelFileDescriptor input) throws IOException {
    // The stream is left open: the descriptor belongs to the caller, who closes it.
    document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
  }

  @Implementation
  protected int getPageCount() {
    return document.getNumberOfPages();
  }

  @Implementation
  protected PdfRenderer.Page openPage(int index) throws ReflectiveOperationException {
    // Pages may be opened while another is open, and closing one does nothing; PdfRenderer throws
    // IllegalStateException then.
    if (index < 0 || index >= getPageCount()) {
      throw new IllegalArgumentException("Invalid page index");
    }
    Constructor<PdfRenderer.Page> page =
        PdfRenderer.Page.class.getDeclaredConstructor(PdfRenderer.class, int.class);
    page.setAccessible(true);
    return page.newInstance(realRenderer, index);
  }

  @Implementation
  protected void close() throws IOException {
    document.close();
  }

  @Implements(PdfRenderer.Page.class)
  public static class ShadowPage {
    private PDDocument document;
    private int index;
    private PDRectangle size;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
      ShadowPdfRenderer shadow = Shadow.extract(renderer);
      this.document = shadow.document;
      this.index = index;
      this.size = document.getPage(index).getCropBox();
    }

    @Implementation
    protected int getIndex() {
      return index;
    }

    @Implementation
    protected int getWidth() {
      return (int) size.getWidth();
    }

    @Implementation
    protected int getHeight() {
      return (int) size.getHeight();
    }

    /**
     * renderMode and the bitmap config are not checked; PdfRenderer requires ARGB_8888.
     */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode)
        throws IOException {
      int width = destination.getWidth();
      int height = destination.getHeight();
      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D graphics = image.createGraphics();
      // PDFBox clears the page with the background colour: a fresh bitmap's, transparent.
      graphics.setBackground(new Color(0, true));
      new PDFRenderer(document)
          .renderPageToGraphics(index, graphics, width / size.getWidth(), height / size.getHeight());
      graphics.dispose();
      destination.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
    }

    @Implementation
    protected void close() {}
  }
}
