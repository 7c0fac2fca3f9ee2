/*
 * Implements gc1 for a value that has no child elements. It reports its name and kind, a count of
 * zero and false from f, and throws IllegalStateException from each index-based accessor. Two
 * descriptors are equal when their names are equal and tl0.a accepts their kinds.
 */
package unnamed;

public final class PrimitiveDescriptor implements gc1 {
    public final String key;
    public final v21 kind;

    public PrimitiveDescriptor(String serialName, v21 kind) {
        // Throws NullPointerException on a null kind before any field is set; serialName gets no
        // such check.
        kind.getClass();
        this.key = serialName;
        this.kind = kind;
    }

    @Override
    public final String a() {
        return this.key;
    }

    @Override
    public final ue b() {
        return this.kind;
    }

    @Override
    public final int c() {
        // With a count of 0, any index given to d, g or h is out of range, so each of them throws.
        return 0;
    }

    @Override
    public final String d(int i) {
        throw new IllegalStateException("Primitive descriptor does not have elements");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PrimitiveDescriptor)) {
            return false;
        }
        PrimitiveDescriptor primitiveDescriptor = (PrimitiveDescriptor) obj;
        return this.key.equals(primitiveDescriptor.key) && tl0.a(this.kind, primitiveDescriptor.kind);
    }

    @Override
    public final boolean f() {
        return false;
    }

    @Override
    public final gc1 g(int i) {
        throw new IllegalStateException("Primitive descriptor does not have elements");
    }

    @Override
    public final boolean h(int i) {
        throw new IllegalStateException("Primitive descriptor does not have elements");
    }

    @Override
    public final int hashCode() {
        // Computes kind hash times 31 plus name hash, using the same two fields that equals
        // compares.
        return this.kind.hashCode() * 31 + this.key.hashCode();
    }

    @Override
    public final String toString() {
        return "PrimitiveDescriptor(" + this.key + ")";
    }
}
