package com.belvetec.ang.cabinet

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The gift calls of [CabinetApi] with typed answers, for the gift screen. Each call runs on the IO
 * dispatcher and throws what CabinetApi throws.
 */
class CabinetApiClient(context: Context) {
    private val api = CabinetApi(context)

    /** The tariffs a gift can be bought for; [enabled] false when the server sells no gifts. */
    class GiftConfig(val enabled: Boolean, val tiers: List<FastConnectGiftActivity.Tier>)

    /** Whether [found] an account for the recipient, its name, and whether it is the caller. */
    class GiftRecipientCheck(val found: Boolean, val displayName: String?, val isSelf: Boolean)

    /** A bought gift: its [giftCode], to whom it went and the purchase's [status]. */
    class GiftPurchaseResult(val success: Boolean, val purchaseId: Int?, val status: String, val giftCode: String?, val recipientDisplay: String?)

    suspend fun getGiftConfig(): GiftConfig = withContext(Dispatchers.IO) {
        val res = api.getGiftConfig()
        val tiers = (res["tariffs"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().map { t ->
            val periods = (t["periods"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().map {
                ((it["days"] as? Number)?.toInt() ?: 0) to ((it["price_kopeks"] as? Number)?.toInt() ?: 0)
            }
            FastConnectGiftActivity.Tier((t["id"] as? Number)?.toInt() ?: 0, t["name"] as? String ?: "", periods.filter { it.first > 0 })
        }
        GiftConfig(res["is_enabled"] as? Boolean != false, tiers.filter { it.periods.isNotEmpty() })
    }

    suspend fun checkGiftRecipient(type: String, value: String): GiftRecipientCheck = withContext(Dispatchers.IO) {
        val res = api.checkGiftRecipient(type, value)
        GiftRecipientCheck(res["found"] as? Boolean == true, res["display_name"] as? String, res["is_self"] as? Boolean == true)
    }

    suspend fun createGiftPurchase(tariffId: Int, periodDays: Int, recipientType: String, recipientValue: String, note: String, paymentMode: String): GiftPurchaseResult =
        withContext(Dispatchers.IO) {
            val res = api.createGiftPurchase(tariffId, periodDays, recipientType, recipientValue, note, paymentMode)
            GiftPurchaseResult(res["success"] as? Boolean != false, (res["purchase_id"] as? Number)?.toInt(), res["status"] as? String ?: "",
                res["gift_code"] as? String, res["recipient_display"] as? String)
        }

    suspend fun refreshBalanceKopeks(): Int = withContext(Dispatchers.IO) { api.refreshBalanceKopeks() }
}
