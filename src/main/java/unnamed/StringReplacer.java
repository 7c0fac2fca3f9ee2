package unnamed;

import kotlin.text.StringsKt;

/**
 * String search, replace and number parsing of the app, handing on to kotlin.text.
 */
public final class StringReplacer {
    private StringReplacer() {
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    /** Every occurrence of oldText replaced by newText. */
    public static String replaceWord(String text, String oldText, String newText) {
        return StringsKt.replace(text, oldText, newText, false);
    }

    /** The decimal integer in text, or null when it is not one. */
    public static Integer parseIntOrNull(String text) {
        return StringsKt.toIntOrNull(text);
    }
}
