/*
 * A growable long array. position counts the slots in use, and toArray returns a copy trimmed to
 * that count.
 */
package unnamed;

import java.util.Arrays;

public final class LongList extends ArrayBuilderBase {
    public long[] buffer;
    public int position;

    @Override
    public final Object toArray() {
        return Arrays.copyOf(this.buffer, this.position);
    }

    @Override
    public final void ensureCapacity(int capacity) {
        long[] current = this.buffer;
        if (current.length < capacity) {
            // The buffer doubles in size, or grows straight to the requested capacity if doubling
            // is not enough. For example, length 4 with capacity 6 becomes 8, and with capacity 10
            // it becomes 10.
            int length = current.length * 2;
            if (capacity >= length) {
                length = capacity;
            }
            this.buffer = Arrays.copyOf(current, length);
        }
    }

    @Override
    public final int size() {
        return this.position;
    }
}
