package unnamed;

import java.util.Arrays;

/**
 * Growable long buffer; position counts the values in use.
 */
public final class LongList extends ArrayBuilderBase {
    public long[] buffer;
    public int position;

    @Override
    public final Object toArray() {
        return Arrays.copyOf(this.buffer, this.position);
    }

    @Override
    public final void ensureCapacity(int i) {
        long[] jArr = this.buffer;
        if (jArr.length < i) {
            // Grows to double the current length or to the request, whichever is larger. For
            // example, length 4 and request 5 gives 8, while request 10 gives 10.
            int length = jArr.length * 2;
            if (i >= length) {
                length = i;
            }
            this.buffer = Arrays.copyOf(jArr, length);
        }
    }

    @Override
    public final int size() {
        return this.position;
    }
}
