package unnamed;

import java.io.Closeable;

import kotlin.io.CloseableKt;

/**
 * Closing of a resource whose use ended in an error, handing on to the Kotlin runtime.
 */
public final class CloseUtils {
    private CloseUtils() {
    }

    /**
     * Closes the resource after {@code cause} ended its use: an error from close is added to
     * cause as suppressed (with a null cause it is thrown).
     */
    public static void closeFinally(Closeable resource, Throwable cause) {
        CloseableKt.closeFinally(resource, cause);
    }
}
