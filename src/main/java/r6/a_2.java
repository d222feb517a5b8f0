package r6;

/**
 * Common base of the app.functional interfaces; declares no members.
 */
public interface a_2 {

}
