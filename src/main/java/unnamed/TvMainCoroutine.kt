/*
 * Runs one of three jobs against the activity, chosen by mode: syncing servers and then refreshing
 * the status views, starting the connection after a delay, or fetching subscription info and
 * rendering it into the badge, the remaining-days text and the status dot. Network calls run on
 * Dispatchers.IO, and the view updates after withContext returns run back in the caller's context.
 * Any mode other than 0 or 1 takes the subscription path.
 */
package unnamed

import android.util.Log
import com.belvetec.ang.R
import com.belvetec.ang.cabinet.CabinetApi
import com.belvetec.ang.handler.AngConfigManager
import com.belvetec.ang.tv.TvMainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class TvMainCoroutine(
    private val mode: Int,
    private val activity: TvMainActivity
) {
    suspend fun run() {
            when (mode) {
                // 0: загрузка серверов
                0 -> {
                        try {
                            // Any exception from the sync lands in the catch below, so the status
                            // views are refreshed only after a successful sync.
                            withContext(Dispatchers.IO) { syncServersFromApi() }
                            activity.refreshStatusViews()
                        } catch (e: Exception) {
                            Log.w("FC.TV.Main", "load servers failed", e)
                        }
                    }

                // 1: запуск подключения с задержкой
                1 -> {
                        // If the coroutine is cancelled during this 700 ms wait, startConnection
                        // is never called.
                        delay(700L)
                        activity.startConnection()
                    }

                // 2: информация о подписке
                else -> {
                        try {
                            val billing = withContext(Dispatchers.IO) {
                                fetchBillingInfo()
                            }
                            // Missing or wrongly typed fields fall back to defaults instead of
                            // throwing, so a malformed response ends in the no-subscription
                            // branch.
                            val hasSub = billing["has_subscription"] as? Boolean ?: false
                            val sub = billing["subscription"] as? Map<*, *>

                            if (!hasSub || sub == null) {
                                activity.subBadge.text = "Подписки нет"
                                activity.subLeft.text = "оформите в приложении"
                                activity.subDot.setBackgroundResource(R.drawable.tv_hero_toggle_off)
                                return
                            }

                            val isTrial = sub["is_trial"] as? Boolean ?: false
                            // Any Number is accepted and truncated, so 3.9 becomes 3; an absent
                            // value means 0.
                            val daysLeft = (sub["days_left"] as? Number)?.toInt() ?: 0
                            val isActive = sub["is_active"] as? Boolean ?: false
                            // Uses plan_name first, then tariff_name, then a label chosen by the
                            // trial flag.
                            val planName = (sub["plan_name"] as? String)
                                ?: (sub["tariff_name"] as? String)
                                ?: if (isTrial) "Пробный период" else "Подписка"

                            // An inactive subscription shows the expired state whatever days_left
                            // says.
                            if (!isActive) {
                                activity.subBadge.text = "Подписка истекла"
                                activity.subLeft.text = "продлите в приложении"
                                activity.subDot.setBackgroundResource(R.drawable.tv_hero_toggle_expired)
                                return
                            }

                            // Removes runs of other-symbol and unassigned code points, such as
                            // emoji, then trims the spaces they leave behind.
                            val cleanName = planName.replace(Regex("[\\p{So}\\p{Cn}]+"), "").trim()
                            activity.subBadge.text = "$cleanName · активна"

                            // Picks the Russian plural form: 21 gives день, while 3 and 24 give
                            // дня. 11, 12 and 0 give дней, because the 10..19 range is excluded
                            // from the first two rules.
                            val daysWord = when {
                                daysLeft % 10 == 1 && daysLeft % 100 != 11 -> "день"
                                daysLeft % 10 in 2..4 && daysLeft % 100 !in 10..19 -> "дня"
                                else -> "дней"
                            }
                            activity.subLeft.text = "осталось $daysLeft $daysWord"
                            // An active trial still gets the off dot; only a paid subscription
                            // gets the on dot.
                            activity.subDot.setBackgroundResource(
                                if (isTrial) R.drawable.tv_hero_toggle_off else R.drawable.tv_hero_toggle_on
                            )
                        } catch (e: Exception) {
                            Log.w("FC.TV.Main", "subscription info failed", e)
                            // On any failure the remaining-days text is cleared, so no stale value
                            // from an earlier run stays visible.
                            activity.subBadge.text = "Нет данных"
                            activity.subLeft.text = ""
                            activity.subDot.setBackgroundResource(R.drawable.tv_hero_toggle_off)
                        }
                    }
            }
        }

    /**
     * Imports the servers of the account's subscription (the fresh link, else the last one
     * stored); a sync without a link leaves the stored servers as they are.
     */
    private fun syncServersFromApi() {
        val url = CabinetApi(activity.applicationContext).getSubscriptionUrlWithFallback()
        if (!url.isNullOrBlank()) keepingSelectedServer { AngConfigManager.importBatchConfig(url, "", true) }
    }

    private fun fetchBillingInfo(): Map<String, Any?> = CabinetApi(activity.applicationContext).getSubscriptionInfo()
}
