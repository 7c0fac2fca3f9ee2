/*
 * Size-bounded least-recently-used cache from CacheKey to CacheEntry, where the weight of each
 * entry is its own size field. The running total is cached in currentSize and summed again from
 * every entry whenever it is -1. trimToSize evicts from the least recently accessed end until the
 * total fits. Each evicted entry's value, expiry and size are handed to the removal sink's
 * TimeoutQueue.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.collections.CollectionsKt;

public final class LruMemoryCache {
    public final RemovalSink sink;
    public final LinkedHashMap map;
    public final long maxSize;
    public long currentSize;

    public LruMemoryCache(long maxSize, RemovalSink removalSink) {
        this.sink = removalSink;
        this.maxSize = maxSize;
        // The true flag puts the map in access order, so the first entry is always the least
        // recently used one.
        this.map = new LinkedHashMap(0, 0.75f, true);
        if (maxSize <= 0) {
            CoroutineErrors.error("maxSize <= 0");
            throw null;
        }
    }

    public final void onEntryRemoved(Object keyValue, Object value, CacheEntry cacheEntry) {
        CacheKey key = (CacheKey) keyValue;
        CacheEntry oldValue = (CacheEntry) value;
        ((TimeoutQueue) sink.queue).putEntry(key, oldValue.value, oldValue.expiry, oldValue.size);
    }

    public final long size() {
        // -1 marks the total as unknown, for example after a size error; it is then rebuilt, so
        // entries sized 3 and 5 give 8.
        if (this.currentSize == -1) {
            long total = 0;
            for (Map.Entry entry : (Iterable<Map.Entry>) this.map.entrySet()) {
                total += entrySize(entry.getKey(), entry.getValue());
            }
            this.currentSize = total;
        }
        return this.currentSize;
    }

    public final long entrySize(Object keyValue, Object value) {
        try {
            CacheKey key = (CacheKey) keyValue;
            long size = ((CacheEntry) value).size;
            if (size >= 0) {
                return size;
            }
            throw new IllegalStateException(("sizeOf(" + keyValue + ", " + value + ") returned a negative value: " + size).toString());
        } catch (Exception e) {
            // Resets the cached total so the next size() call recomputes it from scratch.
            this.currentSize = -1L;
            throw e;
        }
    }

    public final void trimToSize(long maxSize) {
        while (size() > maxSize) {
            LinkedHashMap map = this.map;
            if (map.isEmpty()) {
                // An empty map with a nonzero total means the sizes disagree, so a warning is
                // logged and trimming stops.
                if (size() != 0) {
                    CoroutineErrors.warn("sizeOf() is returning inconsistent values");
                    return;
                }
                return;
            }
            Map.Entry entry = (Map.Entry) CollectionsKt.first(map.entrySet());
            Object key = entry.getKey();
            Object oldValue = entry.getValue();
            map.remove(key);
            // Subtracts the evicted weight: a total of 12 with maxSize 10 and an oldest entry of 4
            // leaves 8, which ends the loop.
            this.currentSize = size() - entrySize(key, oldValue);
            onEntryRemoved(key, oldValue, null);
        }
    }
}
