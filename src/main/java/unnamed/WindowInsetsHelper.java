/*
 * Thin static wrappers that forward a View and its insets to the matching platform View insets
 * methods and return their results.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Static helpers for the platform window insets calls on {@link View}.
 */
public abstract class WindowInsetsHelper {

    /**
     * Asks the framework to run a new insets pass for the view.
     */
    public static void requestInsets(View view) {
        view.requestApplyInsets();
    }

    public static WindowInsets onApplyInsets(View view, WindowInsets insets) {
        return view.onApplyWindowInsets(insets);
    }

    public static WindowInsets dispatchInsets(View view, WindowInsets insets) {
        @SuppressWarnings("unused")
        int flags = InsetsFlags.FLAGS;
        return view.dispatchApplyWindowInsets(insets);
    }
}
