package com.belvetec.ang.cabinet

import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Puts the tariff of a ticket's author under the name in the admin's ticket chat. */
class TicketAuthorTariffJob(
    private val authorSub: TextView,
    private val activity: FastConnectTicketChatActivity,
    private val userId: Int,
) {
    suspend operator fun invoke() {
        // Any failure, while loading or while reading the answer, leaves the subtitle as it is
        try {
            val detail = withContext(Dispatchers.IO) { activity.api.getAdminUserDetail(userId) }
            val sub = (detail?.get("subscription") as? Map<*, *>)
            // A flat tariff_name takes priority over the name inside a nested tariff map.
            val tariff = sub?.get("tariff_name") as? String
                ?: (sub?.get("tariff") as? Map<*, *>)?.get("name") as? String
            val daysLeft = (sub?.get("days_left") as? Number)?.toInt()
            // With no tariff name the subtitle stays as it is, even when days_left exists.
            if (tariff != null) {
                // E.g. "Pro" with 12 days gives "Pro · 12 дн".
                val days = if (daysLeft != null) " · $daysLeft дн" else ""
                authorSub.text = "$tariff$days"
            }
        } catch (_: Throwable) {
        }
    }
}
