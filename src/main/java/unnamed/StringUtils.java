package unnamed;

import java.util.List;

import kotlin.text.StringsKt;

/**
 * String helpers of the app, handing on to kotlin.text.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence text) {
        return text == null || StringsKt.isBlank(text);
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    public static boolean containsText(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    public static boolean containsChar(CharSequence text, char c) {
        return StringsKt.contains(text, c, false);
    }

    /** Splits on any of the given characters; empty parts are kept. */
    public static List<String> split(CharSequence text, char[] delimiters) {
        return StringsKt.split(text, delimiters, false, 0);
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    /** Drops the given leading characters: stripLeading("+7", '+') is "7". */
    public static String stripLeading(String text, char c) {
        return StringsKt.trimStart(text, new char[] {c});
    }

    /** The first n characters (all of a shorter text). */
    public static String take(int n, String text) {
        return StringsKt.take(text, n);
    }

    /** The text cut to at most n characters. */
    public static String truncate(int n, String text) {
        return StringsKt.take(text, n);
    }

    /** The last n characters (all of a shorter text). */
    public static String takeLastChars(int n, String text) {
        return StringsKt.takeLast(text, n);
    }
}
