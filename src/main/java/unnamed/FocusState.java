/*
 * Six focus-state constants, with ordinals in declaration order starting at UNKNOWN.
 */
package unnamed;

public enum FocusState {
    UNKNOWN,
    INACTIVE,
    SEARCHING,
    FLASH_REQUIRED,
    CONVERGED,
    LOCKED;

    private FocusState() {
    }
}
