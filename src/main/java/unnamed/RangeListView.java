/*
 * A view of the range from offset to offset + length of a BaseList. get checks the index against
 * length and then shifts it by offset. subList builds a new view on the same backing list, so
 * views never nest.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class RangeListView extends BaseList implements RandomAccess {

    public final int offset;
    public final int length;
    public final BaseList backingList;

    public RangeListView(BaseList list, int start, int end) {
        super(0);
        backingList = list;
        offset = start;
        Compare.checkRangeIndexes(start, end, list.getSize());
        length = end - start;
    }

    @Override
    public final int getSize() {
        return length;
    }

    @Override
    public final Object get(int index) {
        int n = length;
        if (index >= 0 && index < n) {
            return backingList.get(offset + index);
        }
        throw new IndexOutOfBoundsException(StringFormat.joinLabelled("index: ", index, n, ", size: "));
    }

    @Override
    public final List subList(int start, int end) {
        Compare.checkRangeIndexes(start, end, length);
        int i = offset;
        // Example: a view at offset 5 asked for subList(1, 3) maps to backing indexes 6 and 7.
        return new RangeListView(backingList, start + i, end + i);
    }
}
