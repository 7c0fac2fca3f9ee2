package unnamed

import com.tencent.mmkv.MMKV
import org.json.JSONObject

/**
 * The remote config's general part (FetchConfigJob.DOMAIN_OTHER): "config" holds its JSON
 * ("nodes", "marked_servers"), "fetched_at" when it came.
 */
object ConfigStore {

    fun mmkv(): MMKV = MMKV.mmkvWithID("fc_remote_config", MMKV.MULTI_PROCESS_MODE)

    /** The stored config; empty before the first fetch. */
    fun config(): JSONObject =
        runCatching { JSONObject(mmkv().decodeString("config") ?: "{}") }.getOrDefault(JSONObject())

    /** Whether the config marks the server named [name] as one to try last ("marked_servers"). */
    @JvmStatic
    fun isMarked(name: String?): Boolean {
        val marked = config().optJSONArray("marked_servers") ?: return false
        return name != null && (0 until marked.length()).any { marked.optString(it).equals(name, ignoreCase = true) }
    }
}
