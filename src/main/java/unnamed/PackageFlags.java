package unnamed;

import android.content.pm.PackageManager;

/**
 * Holds the flag that lets a package manager look-up find a disabled component.
 */
public abstract class PackageFlags {
    public static int getDisabledComponentFlag() {
        return PackageManager.MATCH_DISABLED_COMPONENTS;
    }
}
