package unnamed;

/**
 * Hash code steps of the app's value classes.
 */
public final class Hashing {
    private Hashing() {
    }

    /** One step of a field-by-field hash: (hash + value's hash code) * multiplier. */
    public static int combine(Object value, int hash, int multiplier) {
        return (hash + (value != null ? value.hashCode() : 0)) * multiplier;
    }
}
