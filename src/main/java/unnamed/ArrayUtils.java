package unnamed;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * Array helpers of the app, handing on to kotlin.collections.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** A fixed-size list view of the array. */
    public static <T> List<T> asList(T[] items) {
        return ArraysKt.asList(items);
    }

    /** A read-only list of the items. */
    public static <T> List<T> listOf(T[] items) {
        return CollectionsKt.listOf(items);
    }

    /** A new list of the array's items, in their order. */
    public static <T> List<T> toList(T[] items) {
        return ArraysKt.toList(items);
    }

    public static <T> List<T> sortedWith(T[] items, Comparator<? super T> comparator) {
        return ArraysKt.sortedWith(items, comparator);
    }

    /** Thrown when a count goes past Integer.MAX_VALUE. */
    public static void throwCountOverflow() {
        CollectionsKt.throwCountOverflow();
    }
}
