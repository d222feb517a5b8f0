package u1;

import android.util.Log;

/**
 * Stand-in for the install-referrer client's logger.
 */
public final class a_2 {
  private a_2() {}

  public static void i(String message) {
    Log.v("InstallReferrer", message);
  }
}
