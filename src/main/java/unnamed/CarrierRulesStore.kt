package unnamed

import android.content.Context
import android.telephony.TelephonyManager
import com.belvetec.ang.tv.TvServerListActivity
import com.tencent.mmkv.MMKV
import org.json.JSONObject

/**
 * The remote carrier rules (FetchConfigJob.DOMAIN_CARRIER_RULES): "config" holds their JSON, the
 * names of the servers that do not pass on a carrier by its SIM operator code (MCC+MNC), e.g.
 * {"25001": ["Германия"]}; "fetched_at" when they came.
 */
object CarrierRulesStore {

    fun mmkv(): MMKV = MMKV.mmkvWithID("fc_carrier_rules", MMKV.MULTI_PROCESS_MODE)

    /**
     * The names (lower case, without a leading flag) of the servers that do not pass on this
     * SIM's carrier; none without a SIM.
     */
    fun blockedNames(context: Context): Set<String> {
        val operator = try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simOperator
        } catch (_: Throwable) { null }
        if (operator.isNullOrBlank()) return emptySet()
        val names = runCatching { JSONObject(mmkv().decodeString("config") ?: "{}") }.getOrNull()
            ?.optJSONArray(operator) ?: return emptySet()
        return (0 until names.length()).map { TvServerListActivity.removeFlagPrefix(names.optString(it)).lowercase() }.toSet()
    }
}
