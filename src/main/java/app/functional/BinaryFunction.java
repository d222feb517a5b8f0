/*
 * Declares a function type that takes two objects and returns one.
 */
package app.functional;

import kotlin.Function;

public interface BinaryFunction extends Function<Object> {
  Object combine(Object left, Object right);
}
