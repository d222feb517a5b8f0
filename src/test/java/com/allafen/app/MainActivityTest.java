/*
 * Checks three parts of MainActivity under Robolectric. The first is that the launcher activity is
 * single-top and keeps the data of whichever intent arrived last. The second is that
 * releaseBinding tears down a service binding once and answers its callback on every call that
 * does work. The third is that buildReceiptPdf turns "Key: value" text into a receipt whose drawn
 * strings show up as literal "(text) Tj" operators in the PDF bytes.
 */
package com.allafen.app;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import kotlin.jvm.internal.Ref;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import v1.a_2;
import v2.o_2;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void keepsTheLatestIntentsData() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.allafen.app");
    ActivityInfo info = app.getPackageManager().getActivityInfo(launch.getComponent(), 0);
    // Single-top is what makes later VIEW intents reach this same instance through newIntent
    // instead of starting another one.
    assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
    try (ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class, launch).setup()) {
      Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("allafen://pay/42"));
      controller.newIntent(view);
      // The activity must adopt the delivered intent as its own, not just read it.
      assertSame(view, controller.get().getIntent());
      assertEquals("allafen://pay/42", controller.get().dataString);
      // An intent with no data resets dataString to null, so the stored value always follows the
      // newest intent rather than the last one that carried data.
      controller.newIntent(new Intent());
      assertNull(controller.get().dataString);
    }
  }

  @Test
  public void releaseBindingUnbindsOnceAndAlwaysAnswers() {
    Application app = RuntimeEnvironment.getApplication();
    ComponentName service = new ComponentName("com.allafen.app", "ReferrerService");
    // Without this mapping Robolectric has no service to bind to, and the connection would never
    // receive a Binder.
    shadowOf(app).setComponentNameAndServiceForBindService(service, new Binder());
    o_2 binding = new o_2();
    binding.b = app;
    a_2 connection = new a_2(binding);
    binding.d = connection;
    app.bindService(new Intent().setComponent(service), connection, Context.BIND_AUTO_CREATE);
    // Service connection callbacks are posted to the main looper; idling it runs
    // onServiceConnected before releaseBinding reads the binding.
    shadowOf(Looper.getMainLooper()).idle();
    // The shared flag records whether release already happened, so the second call below can be
    // recognised as a repeat.
    Ref.BooleanRef state = new Ref.BooleanRef();
    List<Object> answers = new ArrayList<>();
    LinkedHashMap<String, String> response = new LinkedHashMap<>();

    MainActivity.releaseBinding(state, binding, answers::add, response);
    // Calling again with the same flag must change nothing: the assertions expect exactly one
    // answer and the binding cleared just once.
    MainActivity.releaseBinding(state, binding, answers::add, response);

    assertTrue(state.element);
    // The client state a must end at 3, while the service c and the connection d are cleared to
    // null.
    assertEquals(3, binding.a);
    assertNull(binding.c);
    assertNull(binding.d);
    assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
    assertEquals(1, answers.size());
    assertSame(response, answers.get(0));

    // No Context: unbinding throws, and the callback still gets the response once.
    o_2 broken = new o_2();
    broken.d = new a_2(broken);
    // A fresh BooleanRef is passed so this call is not skipped as an earlier release.
    MainActivity.releaseBinding(new Ref.BooleanRef(), broken, answers::add, response);
    assertEquals(2, answers.size());
    assertSame(response, answers.get(1));
  }

  @Test
  public void receiptShowsTitleAmountStatusAndRows() throws Exception {
    // Traced input: the first line becomes the title, the Amount and Status lines become the
    // amount and the capitalised status ("pending" shows as "Pending") rather than rows, and Time
    // becomes a row. "Note:" with an empty value becomes a row showing "--". A line with no colon,
    // or with nothing before its colon, is dropped.
    String pdf = pdfText("Deposit Details\nAmount: Rs 500\nStatus: pending\nTime: 10:30\n"
        + "no colon here\nNote:\n: no key");
    // The substring checks work because the PDF shadow writes an uncompressed content stream with
    // each string as a literal "(...) Tj".
    assertTrue(pdf.startsWith("%PDF-"));
    assertTrue(pdf.contains("(Deposit Details) Tj"));
    assertTrue(pdf.contains("(Deposit Receipt) Tj"));
    assertTrue(pdf.contains("(Rs 500) Tj"));
    assertTrue(pdf.contains("(Pending) Tj"));
    assertTrue(pdf.contains("(Total amount credited) Tj"));
    assertTrue(pdf.contains("(Time) Tj"));
    assertTrue(pdf.contains("(10:30) Tj"));
    assertTrue(pdf.contains("(Note) Tj"));
    assertTrue(pdf.contains("(--) Tj"));
    assertFalse(pdf.contains("(Amount) Tj"));
    assertFalse(pdf.contains("(Status) Tj"));
    assertFalse(pdf.contains("no colon"));
    assertFalse(pdf.contains("no key"));
  }

  @Test
  public void receiptDefaultsAndWithdrawalLabel() throws Exception {
    // The first line is blank, so the title falls back to "Payment Receipt". A missing Amount line
    // still draws a "--" text, the status text ends in "Success" after two leading spaces, and
    // "Ref: 7" becomes an ordinary row.
    String pdf = pdfText("   \nRef: 7");
    assertTrue(pdf.contains("(Payment Receipt) Tj"));
    assertTrue(pdf.contains("(--) Tj"));
    assertTrue(pdf.contains("  Success) Tj"));
    assertTrue(pdf.contains("(Ref) Tj"));

    // A title containing "Withdrawal" changes both the receipt heading and the total-amount label.
    String withdrawal = pdfText("Withdrawal Details");
    assertTrue(withdrawal.contains("(Withdrawal Receipt) Tj"));
    assertTrue(withdrawal.contains("(Total amount withdrawn) Tj"));
  }

  /**
   * ISO-8859-1 maps each byte back to one character, matching how the shadow encodes its output,
   * so drawn strings compare directly.
   */
  private static String pdfText(String message) throws Exception {
    return new String(MainActivity.buildReceiptPdf(message), ISO_8859_1);
  }
}
