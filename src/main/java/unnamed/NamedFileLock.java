/*
 * Gives all instances built with the same name a single shared ReentrantLock. The locks sit in a
 * process-wide map guarded by a static monitor. An instance can also get a helper holding the path
 * of a companion lock file named after the lock.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class NamedFileLock {

    public static final MonitorLock LOCK = new MonitorLock();

    public static final LinkedHashMap LOCKS = new LinkedHashMap();

    public final ReentrantLock lock;

    public final RatingBarHelper fileLock;

    public NamedFileLock(String name, boolean withFile) {
        ReentrantLock reentrantLock;
        synchronized (LOCK) {
            LinkedHashMap linkedHashMap = LOCKS;
            Object existing = linkedHashMap.get(name);
            // The first caller for a name creates the lock, and later callers reuse it; entries
            // are never removed from the map.
            if (existing == null) {
                existing = new ReentrantLock();
                linkedHashMap.put(name, existing);
            }
            reentrantLock = (ReentrantLock) existing;
        }
        this.lock = reentrantLock;
        RatingBarHelper helper;
        if (withFile) {
            helper = new RatingBarHelper();
            // Example: the name /data/app.db gives the lock file path /data/app.db.lck.
            helper.lockFilePath = name.concat(".lck");
        } else {
            helper = null;
        }
        this.fileLock = helper;
    }
}
