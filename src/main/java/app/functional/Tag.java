package app.functional;

import kotlin.Function;

/**
 * Declares no members of its own beyond those of Function.
 */
public interface Tag extends Function<Object> {

}
