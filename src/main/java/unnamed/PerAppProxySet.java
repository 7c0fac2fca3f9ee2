package unnamed;

import com.belvetec.ang.handler.MmkvManager;
import com.belvetec.ang.handler.SettingsChangeManager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The packages left out of the VPN (per-app proxy set), loaded from the settings store
 * ("pref_per_app_proxy_set"). The set is public: callers remove entries and save it themselves.
 */
public final class PerAppProxySet {
    public final Set<String> set = new LinkedHashSet<>();

    public PerAppProxySet() {
        Set<String> saved = MmkvManager.INSTANCE.decodeSettingsStringSet("pref_per_app_proxy_set");
        if (saved != null) {
            this.set.addAll(saved);
        }
    }

    /**
     * Adds the package. A new one is saved at once and the service asked to restart, the same
     * path a removal takes; returns false when the package was already in the set.
     */
    public boolean add(String packageName) {
        if (!this.set.add(packageName)) {
            return false;
        }
        MmkvManager.INSTANCE.encodeSettings("pref_per_app_proxy_set", this.set);
        SettingsChangeManager.INSTANCE.makeRestartService();
        return true;
    }
}
