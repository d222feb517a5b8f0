package app.functional;

import r6.a_2;

/**
 * Combines two untyped arguments into one untyped result.
 */
public interface BinaryFunction extends a_2 {
  Object combine(Object left, Object right);
}
