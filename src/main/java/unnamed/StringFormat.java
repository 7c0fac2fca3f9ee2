package unnamed;

/**
 * Text joining of the app's file names.
 */
public final class StringFormat {
    private StringFormat() {
    }

    /** The three parts joined in order. */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
