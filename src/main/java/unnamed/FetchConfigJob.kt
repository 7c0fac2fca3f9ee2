package unnamed

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/** Fetches the remote config from the panel, one part (domain) at a time, into its store. */
object FetchConfigJob {
    const val DOMAIN_OTHER = "other"
    const val DOMAIN_CARRIER_RULES = "carrier_rules"

    private const val CONFIG_URL = "https://panel.example/api/config/"

    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Fetches [domain]'s part. Without [force] it is fetched only when the stored one is older
     * than its refresh age (30 minutes; the carrier rules 6 hours). An error answer or a body
     * that is no JSON object keeps the stored part. True when a new one was stored.
     */
    fun run(force: Boolean, domain: String): Boolean {
        val rules = domain == DOMAIN_CARRIER_RULES
        val store = if (rules) CarrierRulesStore.mmkv() else ConfigStore.mmkv()
        val maxAge = if (rules) 6 * 60 * 60_000L else 30 * 60_000L
        if (!force && System.currentTimeMillis() - store.decodeLong("fetched_at", 0L) < maxAge) return false
        val body = client.newCall(Request.Builder().url(CONFIG_URL + domain).build()).execute().use {
            if (it.isSuccessful) it.body?.string() else null
        } ?: return false
        JSONObject(body) // throws on a body that is no JSON object
        store.encode("config", body)
        store.encode("fetched_at", System.currentTimeMillis())
        return true
    }
}
