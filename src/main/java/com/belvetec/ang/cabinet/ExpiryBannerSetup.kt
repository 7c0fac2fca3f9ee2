/*
 * Fetches subscription info off the main thread and, only when one to three days remain, fills the
 * renewal banner and shows it, otherwise hides it. The view work after the IO step runs on the
 * caller's dispatcher, so invoke must be called from the main thread.
 */
package com.belvetec.ang.cabinet

import android.widget.TextView
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ExpiryBannerSetup(
    private val activity: FastConnectMainActivity,
    private val banner: android.view.View
) {
    suspend operator fun invoke() {
        val sub = withContext(Dispatchers.IO) {
            runCatching {
                CabinetApi(activity.applicationContext).getSubscriptionInfo()["subscription"] as? Map<*, *>
            }.getOrNull()
        }
        // A failed request, a missing subscription or a non-numeric days_left becomes -1, which
        // fails the 1..3 check just like 0 or 4 does.
        val daysLeft = (sub?.get("days_left") as? Number)?.toInt() ?: -1
        val tariffId = (sub?.get("tariff_id") as? Number)?.toInt()
        if (daysLeft !in 1..3) { banner.visibility = android.view.View.GONE; return }

        activity.findViewById<TextView>(R.id.tvExpT).text = "Подписка заканчивается"
        val dWord = activity.pluralDays(daysLeft).lowercase()
        activity.findViewById<TextView>(R.id.tvExpS).text =
            "Осталось $daysLeft $dWord — продлите, чтобы не потерять доступ"
        // tariffId stays null when absent and is passed to payRenewal unchanged.
        val go = android.view.View.OnClickListener { activity.payRenewal(tariffId) }
        activity.findViewById<android.view.View>(R.id.btnExpRenew).setOnClickListener(go)
        activity.findViewById<android.view.View>(R.id.expiryBanner).setOnClickListener(go)
        banner.visibility = android.view.View.VISIBLE
    }
}
