/*
 * Immutable holder for one Reference, set once in the constructor.
 */
package unnamed;

public final class RefHolder {

    public final Reference reference;

    public RefHolder(Reference reference) {
        this.reference = reference;
    }
}
