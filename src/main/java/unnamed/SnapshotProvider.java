/*
 * Supplies the current SessionState on demand through a single snapshot call.
 */
package unnamed;

public interface SnapshotProvider {
    SessionState snapshot();
}
