/*
 * Walks an IndexedMap's keys (kind 0) or values (kind 1), or an IndexedSet's items (kind 2 or any
 * other), by position, and removes through the source's removeAt.
 */
package unnamed;

import java.util.Iterator;

public final class IndexedIterator implements Iterator, MutableIteratorMarker {
    public boolean canRemove;
    public int index;
    public int kind;
    /**
     * Holds the source's size at construction and drops by one on each remove; changes made to the
     * source by other code are not seen here.
     */
    public int size;
    public Object source;

    public IndexedIterator(int size) {
        this.size = size;
    }

    public IndexedIterator(IndexedMap map, int kind) {
        this(map.size);
        this.kind = kind;
        this.source = map;
    }

    public IndexedIterator(IndexedSet set) {
        this(set.size);
        this.kind = 2;
        this.source = set;
    }

    @Override
    public final boolean hasNext() {
        return index < size;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            // After this error call, null is returned when the positions are used up.
            IteratorErrors.noSuchElement();
            return null;
        }
        Object key;
        switch (kind) {
            case 0:
                key = ((IndexedMap) this.source).keyAt(index);
                break;
            case 1:
                key = ((IndexedMap) this.source).valueAt(index);
                break;
            default:
                key = ((IndexedSet) this.source).items[index];
                break;
        }
        index++;
        canRemove = true;
        return key;
    }

    @Override
    public final void remove() {
        if (!canRemove) {
            StateErrors.fail("Call next() before removing an element.");
            return;
        }
        // Steps back to the element that next() just returned and removes it, and the following
        // element shifts into that slot. With size 3, after two next() calls, remove leaves index
        // 1 and size 2, and the following next() returns the former third element.
        this.index = index - 1;
        switch (kind) {
            case 0:
                ((IndexedMap) this.source).removeAt(index);
                break;
            case 1:
                ((IndexedMap) this.source).removeAt(index);
                break;
            default:
                ((IndexedSet) this.source).removeAt(index);
                break;
        }
        this.size = size - 1;
        // Each remove needs a new next() call first.
        this.canRemove = false;
    }
}
