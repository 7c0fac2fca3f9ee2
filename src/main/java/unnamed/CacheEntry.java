/*
 * Holder that pairs a cached API response with its headers and the time it was saved.
 */
package unnamed;

import java.util.Map;

public final class CacheEntry {
    public final ApiResponse response;
    public final Map headers;
    public final long savedAt;

    public CacheEntry(ApiResponse response, Map headers, long savedAt) {
        this.response = response;
        this.headers = headers;
        this.savedAt = savedAt;
    }
}
