/*
 * Comparator over Comparable values whose direction comes from an int flag: 0 compares naturally,
 * any other value swaps the arguments.
 */
package unnamed;

import java.util.Comparator;

/**
 * Compares two {@link Comparable} values in natural order ({@link #ASCENDING})
 * or in reversed order ({@link #DESCENDING}).
 */
public final class OrderingComparator implements Comparator {
    public static final OrderingComparator ASCENDING = new OrderingComparator(0);
    public static final OrderingComparator DESCENDING = new OrderingComparator(1);

    public final int order;

    public OrderingComparator(int order) {
        this.order = order;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public final int compare(Object o1, Object o2) {
        switch (order) {
            case 0:
                Comparable c1 = (Comparable) o1;
                Comparable c2 = (Comparable) o2;
                // The getClass calls make a null argument throw NullPointerException before
                // comparing.
                c1.getClass();
                c2.getClass();
                return c1.compareTo(c2);
            default:
                Comparable cb1 = (Comparable) o1;
                Comparable cb2 = (Comparable) o2;
                cb1.getClass();
                cb2.getClass();
                // Swapping arguments reverses order: compare(1, 2) evaluates 2.compareTo(1), a
                // positive result, so 2 sorts first.
                return cb2.compareTo(cb1);
        }
    }

    @Override
    public final Comparator reversed() {
        // Any nonzero order counts as descending, so its reverse is ASCENDING.
        return order == 0 ? DESCENDING : ASCENDING;
    }
}
