/*
 * Two match modes, exact and inexact, carrying no extra data.
 */
package unnamed;

public enum MatchType {
    EXACT,
    INEXACT;

    MatchType() {
    }
}
