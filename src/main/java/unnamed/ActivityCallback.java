/*
 * Marker interface that extends BaseCallback and adds no methods.
 */
package unnamed;

public interface ActivityCallback extends BaseCallback {
}
