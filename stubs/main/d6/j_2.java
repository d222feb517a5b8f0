package d6;

/**
 * Stand-in for the app framework's result callback that MainActivity.releaseBinding answers.
 */
public interface j_2 {
  void c(Object result);
}
