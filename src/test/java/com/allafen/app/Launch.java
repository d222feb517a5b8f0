/*
 * Finds the app's launcher activity through the package manager and drives it through setup. It
 * can hand that same instance a VIEW intent, then reads MainActivity's kept dataString. It can
 * also write a receipt PDF from a text file, and finally tears the activity down.
 */
package com.allafen.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric as Android would: `mvn -q test -Dtest=Launch -Duri=URI` delivers
 * URI as a new VIEW intent and prints what MainActivity keeps; -Dreceipt=FILE also renders the
 * file's text as target/receipt.pdf.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
  @Test
  public void start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // getLaunchIntentForPackage gives null when the manifest declares no launcher activity, and
    // the next statement would then throw.
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> type =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    ActivityController<? extends Activity> controller =
        Robolectric.buildActivity(type, launch).setup();
    String uri = System.getProperty("uri");
    if (uri != null && !uri.isEmpty()) {
      // newIntent hands the intent to the already running instance through onNewIntent, not to a
      // fresh activity, so the printed value shows what that instance kept.
      controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
    // The cast assumes the launcher activity is MainActivity; any other launcher class throws
    // ClassCastException here.
    System.out.println("dataString: " + ((MainActivity) controller.get()).dataString);
    String receipt = System.getProperty("receipt");
    if (receipt != null && !receipt.isEmpty()) {
      File pdf = new File("target/receipt.pdf");
      // Files.readString decodes the file as UTF-8, and target/ must already exist or the write
      // fails.
      Files.write(pdf.toPath(),
          MainActivity.buildReceiptPdf(Files.readString(new File(receipt).toPath())));
      System.out.println("receipt: " + pdf.getAbsolutePath());
    }
    // Stepping through pause, stop and destroy in lifecycle order lets the activity release what
    // it acquired in setup.
    controller.pause().stop().destroy();
  }
}
