package v2;

import android.content.Context;

/**
 * Stand-in for the install-referrer client, with the state that MainActivity.releaseBinding reads
 * and clears.
 */
public class o_2 {
  /** Client state; 3 is closed. */
  public int a;
  public Context b;
  /** The bound service. */
  public Object c;
  /** The service connection, a v1.a_2. */
  public Object d;
}
