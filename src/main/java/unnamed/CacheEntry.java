package unnamed;

import java.util.Map;

/**
 * Stores a response with its headers and savedAt, the time it was saved.
 */
public final class CacheEntry {
    public final ApiResponse response;
    public final Map headers;
    public final long savedAt;

    public CacheEntry(ApiResponse apiResponse, Map map, long j) {
        this.response = apiResponse;
        this.headers = map;
        this.savedAt = j;
    }
}
