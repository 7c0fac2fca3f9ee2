/*
 * Immutable value pairing a decoded image with its sampled flag, with equality, hashing and text
 * form built from both fields.
 */
package unnamed;

/**
 * Holder for the result of a decode, pairing the decoded image with
 * an {@code isSampled} flag.
 */
public final class DecodeResult {

    public final ApiResponse image;
    public final boolean isSampled;

    public DecodeResult(ApiResponse image, boolean isSampled) {
        this.image = image;
        this.isSampled = isSampled;
    }

    @Override
    public final boolean equals(Object value) {
        if (this == value) return true;
        if (!(value instanceof DecodeResult)) return false;
        DecodeResult other = (DecodeResult) value;
        // Image comparison goes through the image's own equals, and the flag must match as well.
        if (!image.equals(other.image)) return false;
        if (isSampled != other.isSampled) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: an image hash of 10 with isSampled true gives 10 * 31 + 1231 = 1541; with false
        // it gives 1547.
        int h = image.hashCode();
        h = h * 31 + Boolean.hashCode(isSampled);
        return h;
    }

    @Override
    public final String toString() {
        return "DecodeResult(image=" + image + ", isSampled=" + isSampled + ")";
    }
}
