package unnamed;

import com.belvetec.ang.handler.MmkvManager;

/**
 * The on/off switches of the app's settings store.
 */
public final class FeatureSwitches {
    private FeatureSwitches() {
    }

    /** Whether the settings switch {@code key} is on; a switch never set counts as on. */
    public static boolean isFeatureEnabled(String key) {
        return MmkvManager.INSTANCE.settingsStorage().decodeBool(key, true);
    }
}
