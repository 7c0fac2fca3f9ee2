package unnamed;

import java.util.Comparator;

import kotlin.Pair;

/**
 * Orders of the notification feed's (item, epoch millis) pairs: kind 10 oldest first, so a user's
 * notices are posted in the order they came; 11 newest first, so the admin feed shows its latest
 * events and folds the older ones into a summary; 18 fastest first for the (server, ms) results of a
 * probe of all servers (ServerListDownloadJob). Kind 8 orders the words of a server's name longest
 * first, so CountryFlags tries the most telling word before short ones.
 */
public final class SortComparator implements Comparator<Object> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        if (kind == 8) {
            return Integer.compare(((String) b).length(), ((String) a).length());
        }
        long first = ((Number) ((Pair) a).getSecond()).longValue();
        long second = ((Number) ((Pair) b).getSecond()).longValue();
        return kind == 10 || kind == 18 ? Long.compare(first, second) : Long.compare(second, first);
    }
}
