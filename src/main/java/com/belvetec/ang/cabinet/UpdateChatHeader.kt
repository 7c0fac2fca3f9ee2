/*
 * Fills the chat header's status line from the support stats, choosing the text and colour by
 * online state and median response minutes.
 */
package com.belvetec.ang.cabinet

import android.widget.TextView
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FastConnectTicketChatActivity.updateChatHeader(statusLine: TextView) {
    val stats = withContext(Dispatchers.IO) { fetchSupportStats() }
    // A missing, null or non-Boolean value counts as offline, so a null stats map gives the
    // offline text and the low colour.
    val online = stats?.get("online") as? Boolean == true
    // Fractions are truncated, so 4.7 becomes 4; when online but no number is present, the second
    // branch is used.
    val minutes = (stats?.get("median_response_minutes") as? Number)?.toInt()
    statusLine.text = when {
        online && minutes != null -> "\u043E\u043D\u043B\u0430\u0439\u043D \u00B7 \u043E\u0442\u0432\u0435\u0447\u0430\u0435\u0442 \u0437\u0430 ${humanMinutes(minutes)}"
        online -> "\u043E\u043D\u043B\u0430\u0439\u043D \u00B7 \u0440\u0430\u0431\u043E\u0442\u0430\u0435\u043C \u0434\u043E 01:00"
        else -> "\u043E\u0444\u043B\u0430\u0439\u043D \u00B7 \u043E\u0442\u0432\u0435\u0442\u0438\u043C \u0441 9:00"
    }
    statusLine.setTextColor(col(if (online) R.color.state_ok else R.color.text_low))
}
