/*
 * Immutable pair of a ConfigHolder and a ResultHandler, and neither may be null.
 */
package unnamed;

public final class ConfigPair {
    public final ResultHandler handler;
    public final ConfigHolder config;

    public ConfigPair(ConfigHolder configHolder, ResultHandler resultHandler) {
        // These getClass calls throw on a null argument before any field is set.
        resultHandler.getClass();
        configHolder.getClass();
        this.handler = resultHandler;
        this.config = configHolder;
    }
}
