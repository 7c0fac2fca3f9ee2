/*
 * Loads the ticket on the IO dispatcher, then renders the admin or user view into the container.
 */
package com.belvetec.ang.cabinet

import android.widget.LinearLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.UiComponents

internal suspend fun FastConnectTicketChatActivity.loadInto(container: LinearLayout) {
    try {
        val t = withContext(Dispatchers.IO) { loadTicket() }
        container.removeAllViews()
        if (isAdmin()) renderAdmin(container, t) else renderUser(container, t)
    } catch (e: Exception) {
        container.removeAllViews()
        UiComponents.addEmptyState(this, container, "\u041E\u0448\u0438\u0431\u043A\u0430: ${e.message}")
    }
}
