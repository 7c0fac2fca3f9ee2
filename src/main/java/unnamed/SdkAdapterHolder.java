/*
 * Picks one SdkAdapter when the class loads: the legacy one when the level is below 34, the modern
 * one when it is 34 or more or unknown.
 */
package unnamed;

public abstract class SdkAdapterHolder {
    public static final SdkAdapter adapter;

    static {
        Integer level = PlatformVersion.level;
        adapter = level != null && level.intValue() < 34 ? new LegacySdkAdapter() : new ModernSdkAdapter();
    }

    public abstract int resolve(int i);
}
