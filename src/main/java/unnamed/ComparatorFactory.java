package unnamed;

import java.util.Comparator;

import kotlin.Pair;

/**
 * Orders of the notification feed's (item, epoch millis) pairs: kind 10 oldest first, so a user's
 * notices are posted in the order they came; 11 newest first, so the admin feed shows its latest
 * events and folds the older ones into a summary.
 */
public final class ComparatorFactory implements Comparator<Object> {
    public final int kind;

    public ComparatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        long first = ((Number) ((Pair) a).getSecond()).longValue();
        long second = ((Number) ((Pair) b).getSecond()).longValue();
        return kind == 10 ? Long.compare(first, second) : Long.compare(second, first);
    }
}
