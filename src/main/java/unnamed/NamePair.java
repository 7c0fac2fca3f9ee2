package unnamed;

/**
 * Immutable pair of two non-null strings.
 */
public final class NamePair {
    public final String key;
    public final String value;

    public NamePair(String key, String value) {
        // Throws NullPointerException at construction if either string is null, so both fields are
        // never null.
        key.getClass();
        value.getClass();
        this.key = key;
        this.value = value;
    }
}
