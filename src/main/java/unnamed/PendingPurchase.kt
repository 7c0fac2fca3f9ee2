package unnamed

/**
 * A purchase put off while the balance was short: its [type] ("renewal", "tariff" or "device"), the
 * [priceKopeks] it needs, the [params] of the purchase call and when it was saved ([createdAt], ms).
 * PendingPurchaseManager keeps one and runs it once a top-up brings enough.
 */
class PendingPurchase(
    @JvmField val type: String,
    @JvmField val priceKopeks: Int,
    @JvmField val params: Map<*, *>,
    @JvmField val createdAt: Long,
)

/** Keeps [type] with its price and params as the one pending purchase, in the form [PendingPurchaseManager.load] reads. */
fun PendingPurchaseManager.save(type: String, priceKopeks: Int, params: Map<String, Any?>) {
    val entry = mapOf("type" to type, "priceKopeks" to priceKopeks, "params" to params, "createdAt" to System.currentTimeMillis())
    prefs.edit().putString("intent_json", gson.toJson(entry)).apply()
}
