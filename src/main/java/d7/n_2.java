package d7;

/**
 * Once-only state of MainActivity.releaseBinding.
 */
public final class n_2 {
  /** Set once the binding has been released. */
  public boolean h;
}
