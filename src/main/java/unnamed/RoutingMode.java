/*
 * Lists five routing modes, each holding the settings key string passed to its constructor as
 * settingKey.
 */
package unnamed;

public enum RoutingMode {
    WHITE("custom_routing_white"),
    BLACK("custom_routing_black"),
    GLOBAL("custom_routing_global"),
    WHITE_IRAN("custom_routing_white_iran"),
    WHITE_RUSSIA("custom_routing_white_russia");

    public static final SettingsAdapter typeAdapter = new SettingsAdapter(19);
    public final String settingKey;

    RoutingMode(String settingKey) {
        this.settingKey = settingKey;
    }
}
