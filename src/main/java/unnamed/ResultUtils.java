package unnamed;

import kotlin.Result;

/**
 * Helpers over a run's outcome held as a plain value or a kotlin.Result.Failure.
 */
public final class ResultUtils {
    private ResultUtils() {
    }

    /** The failure's exception, or null when the outcome is a value. */
    public static Throwable exceptionOrNull(Object outcome) {
        return outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
    }
}
