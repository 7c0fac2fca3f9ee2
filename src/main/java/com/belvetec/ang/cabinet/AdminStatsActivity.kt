/*
 * Shows the admin statistics. It loads the dashboard, which is required, and then node and system
 * info, which are both optional, one after the other off the main thread. It draws stat cards for
 * users, revenue and tickets, a nodes card when node data came back, and a line per system key.
 * Missing dashboard fields show as "—". Only a dashboard failure replaces the screen with an
 * error.
 */
package com.belvetec.ang.cabinet

import android.os.Bundle
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UiComponents

/** Админка → статистика: сводка по пользователям и деньгам, ноды и сведения о системе. */
class AdminStatsActivity : FontScaleBaseActivity() {

    private val api by lazy { CabinetApi(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = simpleScreen("Статистика")
        // The spinner is added inside load, so it only appears for admins.
        if (adminOnly(api)) load(root)
    }

    private fun load(root: LinearLayout) {
        UiComponents.addProgressIndicator(this, root)
        lifecycleScope.launch {
            try {
                val dash = withContext(Dispatchers.IO) { api.getAdminDashboard() }
                // Nodes and system info are extras: the dashboard shows without them.
                val nodes = withContext(Dispatchers.IO) { runCatching { api.getAdminNodes() }.getOrNull() }
                val system = withContext(Dispatchers.IO) { runCatching { api.getAdminSystemInfo() }.getOrNull() }
                root.removeAllViews()
                // A missing or non-map section becomes empty, so each of its values prints "—".
                val users = dash["users"] as? Map<*, *> ?: emptyMap<String, Any?>()
                val money = dash["finance"] as? Map<*, *> ?: emptyMap<String, Any?>()
                val tickets = dash["tickets"] as? Map<*, *> ?: emptyMap<String, Any?>()
                UiComponents.addStatCard(this@AdminStatsActivity, root, "ПОЛЬЗОВАТЕЛИ", num(users["total"]),
                    "с подпиской: ${num(users["active_subscriptions"])} · заблокировано: ${num(users["blocked"])}")
                // The revenue fields are kopek amounts, formatted by rub().
                UiComponents.addStatCard(this@AdminStatsActivity, root, "ВЫРУЧКА СЕГОДНЯ", rub(money["revenue_today_kopeks"]),
                    "всего: ${rub(money["revenue_total_kopeks"])} · на балансах: ${rub(money["balances_kopeks"])}")
                UiComponents.addStatCard(this@AdminStatsActivity, root, "ТИКЕТЫ", num(tickets["open"]), "открыто из ${num(tickets["total"])}")
                if (nodes != null) UiComponents.addStatCard(this@AdminStatsActivity, root, "НОДЫ",
                    "${num(nodes["online"])} / ${num(nodes["total"])}", "онлайн пользователей: ${num(nodes["users_online"])}")
                if (system != null) {
                    UiComponents.addSectionHeader(this@AdminStatsActivity, root, "СИСТЕМА")
                    // Whole-number doubles print without the fraction: 4.0 shows as "4", while 4.5
                    // stays "4.5". Keys appear in the map's own order.
                    for ((k, v) in system) addLine(this@AdminStatsActivity, root, "$k: ${if (v is Double && v % 1 == 0.0) v.toLong() else v}")
                }
            } catch (e: Exception) {
                root.removeAllViews()
                UiComponents.addErrorText(this@AdminStatsActivity, root, "Ошибка: ${e.message}")
            }
        }
    }

    /**
     * The value is truncated to a whole number: 12.0 gives "12" and 3.7 gives "3". Null or a
     * non-number gives "—".
     */
    private fun num(v: Any?): String = (v as? Number)?.toLong()?.toString() ?: "—"
}
