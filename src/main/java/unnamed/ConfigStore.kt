package unnamed

import com.belvetec.ang.AngApplication
import com.belvetec.ang.tv.TvServerListActivity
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

    /**
     * Whether the config marks the server named [name] as one to try last ("marked_servers"), or
     * this carrier's rules name it (CarrierRulesStore, compared without the leading flag).
     */
    @JvmStatic
    fun isMarked(name: String?): Boolean {
        if (name == null) return false
        if (TvServerListActivity.removeFlagPrefix(name).lowercase() in CarrierRulesStore.blockedNames(AngApplication.instance)) return true
        val marked = config().optJSONArray("marked_servers") ?: return false
        return (0 until marked.length()).any { marked.optString(it).equals(name, ignoreCase = true) }
    }
}
