/*
 * Where Android's PdfDocument renders everything drawn on every finished page, this shadow writes
 * one page only. It drops colour alpha and skips paths, bitmaps, ovals and any drawing other than
 * the rects, lines and text it replays.
 */
package shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for Android's PDF renderer, which Robolectric lacks: a shadow of PdfDocument that
 * writes the rects, round rects (as rects), lines and text drawn on its one page's canvas into a
 * small uncompressed PDF, text in Helvetica at a rough width.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
  @RealObject private PdfDocument realDocument;
  private Canvas canvas;

  @Implementation
  protected long nativeCreateDocument() {
    // A fixed handle, where Android returns a native document that each page is added to.
    return 1;
  }

  @Implementation
  protected static long nativeStartPage(long document, int width, int height, int left, int top,
      int right, int bottom) {
    // The page canvas is a plain raster canvas so Robolectric can record its drawing history;
    // Android gives back a PDF-backed canvas.
    return ReflectionHelpers.callStaticMethod(
        Canvas.class, "nInitRaster", ClassParameter.from(long.class, 0L));
  }

  @Implementation
  protected Page startPage(PageInfo pageInfo) {
    Page page = reflector(DocumentReflector.class, realDocument).startPage(pageInfo);
    canvas = page.getCanvas();
    return page;
  }

  @Implementation
  protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
    PageInfo info = realDocument.getPages().get(0);
    int height = info.getPageHeight();
    ShadowLegacyCanvas drawn = Shadow.extract(canvas);
    StringBuilder page = new StringBuilder();
    for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
      box(page, height, drawn.getDrawnRect(i).paint, drawn.getDrawnRect(i).rect);
    }
    for (int i = 0; i < drawn.getRoundRectPaintHistoryCount(); i++) {
      box(page, height, drawn.getDrawnRoundRect(i).paint, drawn.getDrawnRoundRect(i).rect);
    }
    for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
      ShadowCanvas.LinePaintHistoryEvent l = drawn.getDrawnLine(i);
      shape(page, l.paint, f(l.startX) + " " + f(height - l.startY) + " m " + f(l.stopX) + " "
          + f(height - l.stopY) + " l");
    }
    for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
      ShadowCanvas.TextHistoryEvent t = drawn.getDrawnTextEvent(i);
      float size = t.paint.getTextSize();
      // Every character counts as half the font size wide, so centred and right-aligned text land
      // only near where Android, which measures the glyphs, places them.
      float width = 0.5f * size * t.text.length();
      float x = t.paint.getTextAlign() == Paint.Align.CENTER ? t.x - width / 2
          : t.paint.getTextAlign() == Paint.Align.RIGHT ? t.x - width : t.x;
      boolean bold = t.paint.getTypeface() != null && t.paint.getTypeface().getStyle() == Typeface.BOLD;
      page.append(color(t.paint.getColor())).append(" rg BT /F").append(bold ? 2 : 1).append(' ')
          .append(f(size)).append(" Tf ").append(f(x)).append(' ').append(f(height - t.y))
          .append(" Td (").append(t.text.replaceAll("([\\\\()])", "\\\\$1")).append(") Tj ET\n");
    }
    List<String> objects = new ArrayList<>();
    objects.add("<< /Type /Catalog /Pages 2 0 R >>");
    objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
    objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + info.getPageWidth() + " " + height
        + "] /Resources << /Font << /F1 5 0 R /F2 6 0 R >> >> /Contents 4 0 R >>");
    objects.add("<< /Length " + page.length() + " >>\nstream\n" + page + "endstream");
    objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
    objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold >>");
    StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
    StringBuilder xref = new StringBuilder("0000000000 65535 f \n");
    for (int i = 0; i < objects.size(); i++) {
      xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
      pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
    }
    int xrefAt = pdf.length();
    pdf.append("xref\n0 ").append(objects.size() + 1).append('\n').append(xref)
        .append("trailer\n<< /Size ").append(objects.size() + 1)
        .append(" /Root 1 0 R >>\nstartxref\n").append(xrefAt).append("\n%%EOF\n");
    // One byte a character: a character outside Latin-1 becomes '?'.
    out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
  }

  private static void box(StringBuilder page, int height, Paint paint, RectF r) {
    shape(page, paint, f(r.left) + " " + f(height - r.bottom) + " " + f(r.width()) + " "
        + f(r.height()) + " re");
  }

  private static void shape(StringBuilder page, Paint paint, String path) {
    String color = color(paint.getColor());
    if (paint.getStyle() == Paint.Style.STROKE) {
      page.append(color).append(" RG ").append(f(paint.getStrokeWidth())).append(" w ")
          .append(path).append(" S\n");
    } else {
      page.append(color).append(" rg ").append(path).append(" f\n");
    }
  }

  /**
   * Only the red, green and blue bytes are kept, so translucent paint comes out opaque, unlike
   * Android.
   */
  private static String color(int argb) {
    return f(((argb >> 16) & 0xff) / 255f) + " " + f(((argb >> 8) & 0xff) / 255f) + " "
        + f((argb & 0xff) / 255f);
  }

  private static String f(float value) {
    return String.format(Locale.ROOT, "%.2f", value);
  }

  @ForType(PdfDocument.class)
  interface DocumentReflector {
    @Direct
    Page startPage(PageInfo pageInfo);
  }
}
