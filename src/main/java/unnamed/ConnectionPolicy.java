/*
 * Contract that resolves policy requests and classes receivers as allowed or blocked.
 */
package unnamed;

public interface ConnectionPolicy {
    PolicyResult resolve(PolicyRequest request);

    boolean isAllowed(Receiver receiver);

    boolean isBlocked(Receiver receiver);
}
