/*
 * Fills the value text of the contests row and the wheel row from two requests made one after the
 * other. Each block has its own runCatching, so a failing request or cast leaves only its own row
 * unchanged.
 */
package com.belvetec.ang.cabinet

import android.view.View
import android.widget.TextView
import unnamed.UiComponents

suspend fun FastConnectPromoActivity.loadBonusSubtitles(contestsRow: View, wheelRow: View) {
    // Контесты: "вы на N / M" или "участников: M"
    runCatching {
        val list = fetchContests()
        // An entry without is_active counts as active, and only an explicit false skips it.
        val active = list.firstOrNull { (it["is_active"] as? Boolean) != false }
        if (active != null) {
            val place = (active["my_place"] as? Number)?.toInt()
            // participants wins over participants_count. For example, my_place 3 with participants
            // 40 gives "вы на 3 / 40".
            val total = ((active["participants"] as? Number)?.toInt())
                ?: ((active["participants_count"] as? Number)?.toInt())
            val txt = when {
                place != null && total != null -> "вы на $place / $total"
                total != null -> "участников: $total"
                else -> null
            }
            if (txt != null) contestsRow.findViewById<TextView>(UiComponents.ROW_VALUE_ID)?.text = txt
        }
    }
    // Колесо: "N попыток · дни подписки и деньги на баланс"
    runCatching {
        val cfg = fetchWheelConfig()
        // spins_left wins when present. Otherwise daily_limit minus user_spins_today, with a
        // missing key counted as 0. For example, 5 − 2 = 3.
        val spinsLeft = (cfg["spins_left"] as? Number)?.toInt()
            ?: ((cfg["daily_limit"] as? Number)?.toInt() ?: 0) - ((cfg["user_spins_today"] as? Number)?.toInt() ?: 0)
        // Zero or a negative count leaves the row text as it was.
        if (spinsLeft > 0) {
            wheelRow.findViewById<TextView>(UiComponents.ROW_VALUE_ID)?.text =
                "${pluralTries(spinsLeft)} · дни подписки и деньги на баланс"
        }
    }
}
