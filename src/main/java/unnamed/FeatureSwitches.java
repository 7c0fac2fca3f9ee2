package unnamed;

import com.belvetec.ang.handler.MmkvManager;

import kotlin.ResultKt;

/**
 * Steps of the app's hand-written coroutine bodies.
 */
public final class CoroutineUtils {
    private CoroutineUtils() {
    }

    /** Whether the settings switch {@code key} is on; a switch never set counts as on. */
    public static boolean isFeatureEnabled(String key) {
        return MmkvManager.INSTANCE.settingsStorage().decodeBool(key, true);
    }

    /** Throws the exception of a resume value that carries a failure; a plain value passes. */
    public static void throwOnFailure(Object resumeValue) {
        ResultKt.throwOnFailure(resumeValue);
    }
}
