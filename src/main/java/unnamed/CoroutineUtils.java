package unnamed;

import kotlin.ResultKt;

/**
 * Steps of the app's hand-written coroutine bodies.
 */
public final class CoroutineUtils {
    private CoroutineUtils() {
    }

    /** Throws the exception of a resume value that carries a failure; a plain value passes. */
    public static void throwOnFailure(Object resumeValue) {
        ResultKt.throwOnFailure(resumeValue);
    }
}
