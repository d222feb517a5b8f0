package app.functional;

import r6.a_2;

/**
 * Declares no members of its own beyond those of a_2.
 */
public interface Marker extends a_2 {

}
