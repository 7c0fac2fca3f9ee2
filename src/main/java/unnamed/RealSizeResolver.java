/*
 * SizeResolver that always returns the fixed SizeSpec given to it and never suspends; equality,
 * hashing and toString all go through that size.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class RealSizeResolver implements SizeResolver {
    public final SizeSpec size;

    public RealSizeResolver(SizeSpec sizeSpec) {
        this.size = sizeSpec;
    }

    @Override
    public final Object resolve(Continuation continuation) {
        // Returns the size itself rather than a suspension marker, so callers go on at once
        // without waiting.
        return this.size;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RealSizeResolver)) {
            return false;
        }
        return this.size.equals(((RealSizeResolver) obj).size);
    }

    @Override
    public final int hashCode() {
        return this.size.hashCode();
    }

    @Override
    public final String toString() {
        return "RealSizeResolver(size=" + this.size + ")";
    }
}
