package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the crash reporter's files oldest first, by last-modified time: kind 5 sends them in that
 * order, kinds 6 and 7 remove the first one before a crash or exit record is saved.
 */
public final class IndexedComparator implements Comparator<File> {
    public final int kind;

    public IndexedComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
    }
}
