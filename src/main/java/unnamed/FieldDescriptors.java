package unnamed;

/**
 * Text building steps of the app's toString methods and labels.
 */
public final class FieldDescriptors {
    private FieldDescriptors() {
    }

    /** A builder holding the five parts in order. */
    public static StringBuilder buildPrefix(String a, Object b, String c, Object d, String e) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        sb.append(e);
        return sb;
    }

    /** prefix + value + suffix, e.g. (40, "loaded ", "%") gives "loaded 40%". */
    public static String concatInt(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
