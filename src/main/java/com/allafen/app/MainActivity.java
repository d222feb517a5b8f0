/*
 * Records the data URI of each new intent, releases a service binding once, and renders a one-page
 * receipt PDF from plain text. The receipt builder takes the first line of the message as the
 * title and each "Key: Value" line after it as a detail. It pulls Amount and Status out for the
 * header area and draws the other details as wrapped rows. It returns the finished document as a
 * byte array. The two static helpers share no state with the activity; releaseBinding relies on
 * the caller's flag to run at most once.
 */
package com.allafen.app;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import d6.j_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

import t5.c_2;

import v1.a_2;

import v2.o_2;

public final class MainActivity extends c_2 {
  public static final int ZERO = 0;
  public final String nativeBase = "allafen/native";
  /**
   * Holds the data string of the latest intent passed to onNewIntent; Android returns null here
   * when that intent carries no data.
   */
  public String dataString;

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent replaces the stored intent, so later getIntent calls see this intent rather than
    // the one that launched the activity.
    setIntent(intent);
    dataString = intent.getDataString();
  }

  public static final void releaseBinding(Ref.BooleanRef state, o_2 binding, j_2 callback, LinkedHashMap response) {
    // Runs only once
    if (state.element) {
      return;
    }
    // The flag is set before the unbind attempt, so a later call does not retry an attempt that
    // threw.
    state.element = true;
    try {
      binding.a = 3;
      // Unbinding is skipped when d is null, and d is cleared afterwards, so a repeated release
      // cannot pass the same connection to unbindService twice.
      if (binding.d != null) {
        u1.a_2.i("Unbinding from service.");
        binding.b.unbindService((a_2) binding.d);
        binding.d = null;
      }
      binding.c = null;
    } catch (Exception e) {
      // Errors while unbinding are ignored
    }
    // This sits after the try block, so the callback receives the response whether or not
    // unbinding threw.
    callback.c(response);
  }

  /**
   * Parses the message, draws one page from fixed coordinates, and serializes it to bytes; an
   * IOException from writing propagates to the caller.
   */
  public static byte[] buildReceiptPdf(final String message) throws IOException {
    PdfDocument document = new PdfDocument();

    // Kotlin's lines splits on any of the three common line-break forms, and an empty message
    // yields a single empty line, which sends the title to its fallback.
    List<String> allLines = StringsKt.lines(message);
    String possibleTitle = !allLines.isEmpty() ? allLines.get(0) : null;
    String title;
    if (possibleTitle != null) {
      // Falls back to "Payment Receipt" when there are no lines or the first is blank.
      title = StringsKt.isBlank(possibleTitle) ? "Payment Receipt" : possibleTitle;
    } else {
      title = "Payment Receipt";
    }

    // Lines after the title hold "Key: Value" pairs
    LinkedHashMap<String, String> details = new LinkedHashMap<>();
    int restCount = allLines.size() - 1;
    List empty = CollectionsKt.emptyList();
    Iterable remainingLines;
    if (restCount <= 0) {
      remainingLines = empty;
    } else if (restCount == 1) {
      if (allLines.isEmpty()) {
        throw new NoSuchElementException("List is empty.");
      }
      // With exactly two lines, the last line is the only one after the title.
      remainingLines = CollectionsKt.listOf(allLines.get(allLines.size() - 1));
    } else {
      ArrayList<String> tail = new ArrayList<>(restCount);
      if (allLines instanceof RandomAccess) {
        int size = allLines.size();
        for (int i = 1; i < size; i++) {
          tail.add(allLines.get(i));
        }
      } else {
        Iterator<String> iterator = allLines.listIterator(1);
        while (iterator.hasNext()) {
          tail.add(iterator.next());
        }
      }
      remainingLines = tail;
    }
    for (String line : (Iterable<String>) remainingLines) {
      int idx = line.indexOf(':', 0);
      // A line needs a colon after at least one character; lines with no colon, or a colon first,
      // are skipped. "Ref: 12:30" splits at the first colon into key "Ref" and value "12:30".
      if (idx > 0) {
        String key = StringsKt.trim(line.substring(0, idx)).toString();
        String value = StringsKt.trim(line.substring(idx + 1)).toString();
        // A repeated key keeps its first position in the map but takes the later value.
        details.put(key, value);
      }
    }

    String amountStr = "--";
    // Amount and Status are removed from the map so they appear in the header area and not again
    // as detail rows.
    if (details.containsKey("Amount")) {
      amountStr = details.remove("Amount");
    }

    String status = "Success";
    if (details.containsKey("Status")) {
      String s = details.remove("Status");
      status = s;
      // Only the first character is upper-cased, so "pending" becomes "Pending"; an empty status
      // is left empty.
      if (s.length() > 0) {
        StringBuilder tmp = new StringBuilder();
        tmp.append(String.valueOf(s.charAt(0)).toUpperCase(Locale.ROOT));
        tmp.append(s.substring(1));
        status = tmp.toString();
      }
    }

    // The page is 595 by 842 PostScript points, the A4 size; every coordinate below is in these
    // units.
    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
    PdfDocument.Page page = document.startPage(pageInfo);
    Canvas canvas = page.getCanvas();

    int bgColor = Color.rgb(247, 249, 253);
    int accentBlue = Color.rgb(24, 101, 218);
    int textDark = Color.rgb(16, 31, 52);
    int textMuted = Color.rgb(99, 111, 130);
    int successColor = Color.rgb(12, 145, 80);
    int lineColor = Color.rgb(224, 229, 238);

    canvas.drawColor(bgColor);

    // Flag 1 turns on anti-aliasing, and color -1 is opaque white.
    Paint bgPaint = new Paint(1);
    bgPaint.setColor(-1);

    Paint blueFillPaint = new Paint(1);
    blueFillPaint.setColor(accentBlue);

    Paint paintGray = new Paint(1);
    paintGray.setColor(lineColor);
    paintGray.setStyle(Paint.Style.STROKE);
    paintGray.setStrokeWidth(1.0f);

    Paint logoPaint = new Paint(1);
    logoPaint.setColor(-1);
    logoPaint.setTextSize(17.0f);
    // Style 1 selects the bold variant of the default typeface.
    logoPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));

    Paint logoSubPaint = new Paint(1);
    logoSubPaint.setColor(Color.rgb(211, 227, 255));
    logoSubPaint.setTextSize(10.0f);

    Paint headerTitlePaint = new Paint(1);
    headerTitlePaint.setColor(textDark);
    headerTitlePaint.setTextSize(21.0f);
    headerTitlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));

    Paint amountPaint = new Paint(1);
    amountPaint.setColor(textDark);
    amountPaint.setTextSize(35.0f);
    amountPaint.setTextAlign(Paint.Align.CENTER);
    amountPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));

    Paint captionPaint = new Paint(1);
    captionPaint.setColor(textMuted);
    captionPaint.setTextSize(11.0f);

    Paint valuePaint = new Paint(1);
    valuePaint.setColor(textDark);
    valuePaint.setTextSize(11.5f);
    valuePaint.setTextAlign(Paint.Align.RIGHT);
    valuePaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));

    // Copies the caption's color and size but centers the text, for use under the centered amount.
    Paint labelPaint = new Paint(captionPaint);
    labelPaint.setTextAlign(Paint.Align.CENTER);

    Paint auxPaint = new Paint(1);
    auxPaint.setColor(successColor);
    auxPaint.setTextSize(11.0f);
    auxPaint.setTextAlign(Paint.Align.CENTER);
    auxPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));

    // --- draw header and stuff ---
    canvas.drawRect(0.0f, 0.0f, 595.0f, 112.0f, blueFillPaint);
    // The logo and the two subtitle lines sit inside the 112-point blue band drawn just above.
    canvas.drawText("EXAMPLEPAY", 44.0f, 47.0f, logoPaint);
    canvas.drawText("PAYMENT RECEIPT", 44.0f, 69.0f, logoSubPaint);
    canvas.drawText("Secure cashback and rewards", 44.0f, 91.0f, logoSubPaint);

    // The white badge spans x 389 to 551, and its text is centered at x 470, which is the badge's
    // midpoint.
    RectF r1 = new RectF(389.0f, 35.0f, 551.0f, 79.0f);
    canvas.drawRoundRect(r1, 9.0f, 9.0f, bgPaint);

    Paint innerTitlePaint = new Paint(1);
    innerTitlePaint.setColor(accentBlue);
    innerTitlePaint.setTextSize(12.0f);
    innerTitlePaint.setTextAlign(Paint.Align.CENTER);
    innerTitlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));

    // Replace every " Details" in the title with " Receipt"
    String innerTitleStr;
    // The match is case-sensitive, so "Deposit Details" becomes "Deposit Receipt", while "deposit
    // details" is left unchanged.
    int found = StringsKt.indexOf(title, " Details", 0, false);
    if (found >= 0) {
      int oldLength = " Details".length();
      int step = 1;
      if (oldLength >= 1) {
        step = oldLength;
      }
      int capacity = title.length() - oldLength + " Receipt".length();
      if (capacity < 0) {
        throw new OutOfMemoryError();
      }
      StringBuilder replaced = new StringBuilder(capacity);
      int copyFrom = 0;
      // Each pass appends the text between the end of the previous match and this match, then the
      // replacement. The search resumes one pattern length later, so matches never overlap.
      do {
        replaced = replaced.append(title, copyFrom, found).append(" Receipt");
        copyFrom = found + oldLength;
        if (found >= title.length()) {
          break;
        }
        found = StringsKt.indexOf(title, " Details", found + step, false);
      } while (found > 0);
      // Appends whatever follows the last match.
      innerTitleStr = replaced.append(title, copyFrom, title.length()).toString();
    } else {
      innerTitleStr = title;
    }
    canvas.drawText(innerTitleStr, 470.0f, 62.0f, innerTitlePaint);

    RectF cardRect = new RectF(32.0f, 134.0f, 563.0f, 754.0f);
    canvas.drawRoundRect(cardRect, 16.0f, 16.0f, bgPaint);
    // The same rectangle is filled first and stroked second, so the gray outline stays on top of
    // the white card.
    canvas.drawRoundRect(cardRect, 16.0f, 16.0f, paintGray);

    canvas.drawText(title, 58.0f, 178.0f, headerTitlePaint);
    canvas.drawText("Official transaction confirmation", 58.0f, 199.0f, captionPaint);

    // Evaluates to 297.5, the horizontal middle of the page, used by every centered paint below.
    float centerX = 595.0f / 2.0f;
    canvas.drawText(amountStr, centerX, 269.0f, amountPaint);
    String amountLabel = "Total amount credited";
    // The check is case-sensitive and looks only at the start of the title.
    if (title.startsWith("Withdrawal")) {
      amountLabel = "Total amount withdrawn";
    }
    canvas.drawText(amountLabel, centerX, 293.0f, labelPaint);

    RectF r2 = new RectF(247.0f, 312.0f, 348.0f, 342.0f);
    // Only a successful status gets the check mark and the greens; "Pending" or "Failed" is muted.
    boolean succeeded = status.regionMatches(true, 0, "Success", 0, 7);
    Paint statusPaint = new Paint(1);
    statusPaint.setColor(succeeded ? Color.rgb(226, 248, 236) : lineColor);
    canvas.drawRoundRect(r2, 15.0f, 15.0f, statusPaint);

    if (!succeeded) {
      auxPaint.setColor(textMuted);
    }
    canvas.drawText((succeeded ? "\u2713  " : "") + status, centerX, 332.0f, auxPaint);

    Paint sectionLabelPaint = new Paint(logoSubPaint);
    sectionLabelPaint.setColor(accentBlue);
    sectionLabelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
    canvas.drawText("TRANSACTION DETAILS", 58.0f, 387.0f, sectionLabelPaint);

    // This is the baseline of the first row; each row's band starts 22 points above it and is 43
    // points tall.
    float detailsY = 420.0f;
    for (Map.Entry<String, String> entry : details.entrySet()) {
      String key = entry.getKey();
      String val = entry.getValue();

      float rowTop = detailsY - 22.0f;
      // The stripe depends on the y position, not on the row number. At 420, 420/48 gives 8 (even,
      // so striped), and at 468 it gives 9. After a two-line row, 478 also gives 9.
      int index = (int) (detailsY / 48);

      if (index % 2 == 0) {
        RectF stripeRect = new RectF(50.0f, rowTop, 545.0f, rowTop + 43.0f);
        Paint stripePaint = new Paint(1);
        stripePaint.setColor(Color.rgb(249, 250, 253));
        canvas.drawRoundRect(stripeRect, 7.0f, 7.0f, stripePaint);
      }

      canvas.drawText(key, 62.0f, detailsY + 4.0f, captionPaint);

      // Wrap the value into lines that fit the value column
      List out;
      if (val.length() == 0) {
        out = empty;
      } else {
        List<String> localOut = new ArrayList<>();
        String remaining = val;
        while (true) {
          if (remaining.length() <= 0) {
            out = localOut;
            break;
          }
          float maxWidth = 270.0f;
          // breakText returns how many leading characters fit within 270 points at the value
          // paint's size.
          int breakIndex = valuePaint.breakText(remaining, true, maxWidth, null);
          if (breakIndex < 1) {
            // Forcing at least one character guarantees the loop consumes text even when a single
            // glyph is wider than the column.
            breakIndex = 1;
          }
          if (breakIndex < remaining.length()) {
            String prefix = remaining.substring(0, breakIndex);
            // When the text does not fit, the break moves to the last space of the prefix, if
            // it is above 0.
            int safeBreak = StringsKt.lastIndexOf(prefix, ' ', StringsKt.getLastIndex(prefix), false);
            if (safeBreak > 0) {
              breakIndex = safeBreak;
            }
          }
          // For example, with "ABC DEF" and a fit of 5, the break moves back to the space at 3.
          // This adds "ABC" and leaves " DEF", which is stripped to "DEF".
          localOut.add(StringsKt.trim(remaining.substring(0, breakIndex)).toString());
          String rest = remaining.substring(breakIndex);
          // Drop the leading whitespace of what is left
          int start = 0;
          while (start < rest.length() && CharsKt.isWhitespace(rest.charAt(start))) {
            start++;
          }
          remaining = rest.substring(start);
        }
      }

      // Only the first two wrapped lines are drawn, right-aligned at x 530. A value with no
      // characters draws "--".
      String wrap0 = out.isEmpty() ? null : (String) out.get(0);
      if (wrap0 != null) {
        canvas.drawText(wrap0, 530.0f, detailsY + 4.0f, valuePaint);
      } else {
        canvas.drawText("--", 530.0f, detailsY + 4.0f, valuePaint);
      }

      if (out.size() > 1) {
        String wrap2 = (String) out.get(1);
        canvas.drawText(wrap2, 530.0f, detailsY + 4.0f + 16.0f, valuePaint);
      }

      float lineY = rowTop + 43.0f;
      Paint dividerPaint = new Paint(paintGray);
      dividerPaint.setStyle(Paint.Style.STROKE);
      canvas.drawLine(58.0f, lineY, 537.0f, lineY, dividerPaint);

      // A row whose value wrapped takes 10 extra points so its second line has room.
      float advance = out.size() > 1 ? 48.0f + 10.0f : 48.0f;
      detailsY += advance;
    }

    Paint footerPaint = new Paint(1);
    footerPaint.setColor(textMuted);
    footerPaint.setTextSize(9.5f);
    footerPaint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText("This is a system-generated receipt and does not require a signature.", centerX, 705.0f, footerPaint);
    canvas.drawText("Keep this receipt for your transaction records.", centerX, 722.0f, footerPaint);

    Paint finalLinePaint = new Paint(paintGray);
    finalLinePaint.setStyle(Paint.Style.STROKE);
    canvas.drawLine(44.0f, 789.0f, 551.0f, 789.0f, finalLinePaint);

    canvas.drawText("Generated securely by ExamplePay", centerX, 814.0f, footerPaint);
    // The page must be finished before writeTo, which serializes only finished pages.
    document.finishPage(page);

    ByteArrayOutputStream os = new ByteArrayOutputStream();
    document.writeTo(os);
    // The document is closed only after its bytes are in the stream, and the method returns those
    // bytes.
    document.close();

    return os.toByteArray();
  }
}
