/*
 * An immutable holder for a FirstItem, a Closeable2 and an int index, all set once in the
 * constructor.
 */
package unnamed;

public final class ValueTriple {

    public final FirstItem first;

    public final Closeable2 second;

    public final int index;

    public ValueTriple(FirstItem first, Closeable2 second, int index) {
        this.first = first;
        this.second = second;
        this.index = index;
    }
}
