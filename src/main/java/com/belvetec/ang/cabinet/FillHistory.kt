/*
 * Loads transactions off the main thread and rebuilds the given container with one row per
 * operation or a single placeholder row.
 */
package com.belvetec.ang.cabinet

import android.widget.LinearLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FastConnectTopupActivity.fillHistory(container: LinearLayout) {
    try {
        val response = withContext(Dispatchers.IO) { fetchTransactions() }
        // Takes the list under transactions, else items; anything else counts as empty.
        val items = (response["transactions"] as? List<*>)
            ?: (response["items"] as? List<*>)
            ?: emptyList<Any>()
        container.removeAllViews()
        if (items.isEmpty()) { container.addView(emptyRow("Пока нет операций")); return }
        // Only the first 20 entries render, and a non-map entry throws into the catch.
        items.take(20).forEach { raw ->
            val tx = raw as Map<String, Any?>
            val amount = (tx["amount_kopeks"] as? Number)?.toLong() ?: 0L
            val name = (tx["description"] as? String) ?: (tx["type"] as? String) ?: "Операция"
            val date = (tx["created_at"] as? String) ?: ""
            container.addView(historyRow(name, date, amount))
        }
    } catch (error: Throwable) {
        // Clears rows first so a partly filled list is replaced.
        container.removeAllViews()
        container.addView(emptyRow("История недоступна"))
    }
}
