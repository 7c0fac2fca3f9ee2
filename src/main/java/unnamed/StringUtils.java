package unnamed;

import kotlin.text.StringsKt;

/**
 * String checks of the app, handing on to kotlin.text.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence text) {
        return text == null || StringsKt.isBlank(text);
    }
}
