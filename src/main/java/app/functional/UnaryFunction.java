package app.functional;

import r6.a_2;

/**
 * Takes one untyped argument and returns an untyped result.
 */
public interface UnaryFunction extends a_2 {
  Object apply(Object argument);
}
