/*
 * Declares a function type that takes one object and returns one.
 */
package app.functional;

import kotlin.Function;

public interface UnaryFunction extends Function<Object> {
  Object apply(Object argument);
}
