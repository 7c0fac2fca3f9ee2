/*
 * Holds a value and tests candidate objects against it through matches.
 */
package unnamed;

public interface ValueMatcher {
    Object getValue();

    boolean matches(Object candidate);
}
