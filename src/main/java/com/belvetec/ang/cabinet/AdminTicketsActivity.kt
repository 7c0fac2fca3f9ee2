/*
 * Shows the admin support tickets, filtered by status. onCreate only builds the chip row and the
 * empty list. onResume calls load(), so the list is fetched again whenever the screen returns, for
 * example from a ticket chat. load() redraws the status chips, fetches tickets for the current
 * status and fills one row per ticket. A tap opens the ticket in FastConnectTicketChatActivity
 * with the admin flag set.
 */
package com.belvetec.ang.cabinet

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UiComponents

/** Админка → тикеты: обращения по статусу; тикет открывается в чате в режиме администратора. */
class AdminTicketsActivity : FontScaleBaseActivity() {

    private val api by lazy { CabinetApi(this) }
    private lateinit var filters: LinearLayout
    private lateinit var list: LinearLayout
    /**
     * The selected status key, where null stands for the "Все" chip. It is passed as is to
     * getAdminTickets.
     */
    private var status: String? = "open"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = simpleScreen("Тикеты")
        if (!adminOnly(api)) return
        filters = chipRow(this, root)
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(list)
    }

    override fun onResume() {
        super.onResume()
        // load() needs filters and list, which onCreate sets only after the adminOnly check
        // passes.
        if (api.isAdmin()) load()
    }

    private fun load() {
        filters.removeAllViews()
        // The chips are rebuilt on every load so the highlight follows status. A click changes
        // status and loads again.
        for ((key, label) in STATUSES) filters.addView(chip(this, label, active = key == status).apply {
            setOnClickListener { status = key; load() }
        })
        list.removeAllViews()
        UiComponents.addProgressIndicator(this, list)
        lifecycleScope.launch {
            try {
                val data = withContext(Dispatchers.IO) { api.getAdminTickets(status) }
                list.removeAllViews()
                @Suppress("UNCHECKED_CAST")
                val tickets = (data["items"] as? List<Map<String, Any?>>) ?: (data["tickets"] as? List<Map<String, Any?>>).orEmpty()
                if (tickets.isEmpty()) UiComponents.addEmptyState(this@AdminTicketsActivity, list, "Тикетов нет")
                for (t in tickets) {
                    // The id is turned into an Int string, so 17.0 gives "17". Tickets without a
                    // numeric id are skipped.
                    val id = (t["id"] as? Number)?.toInt()?.toString() ?: continue
                    val user = t["user"] as? Map<*, *>
                    // The user is named by email first, then "@username", then the user_id.
                    val who = (user?.get("email") as? String) ?: (user?.get("username") as? String)?.let { "@$it" } ?: "ID ${(t["user_id"] as? Number)?.toInt()}"
                    // Statuses listed in STATUSES show their chip label, and any other status adds
                    // nothing to the line.
                    val value = listOf(who, STATUSES.toMap()[t["status"]] ?: "", localTime(t["updated_at"]))
                        .filter { it.isNotEmpty() }.joinToString(" · ")
                    // Only open tickets get the chat icon.
                    UiComponents.addClickableRow(this@AdminTicketsActivity, list, if (t["status"] == "open") "💬" else null,
                        "#$id ${t["subject"] ?: ""}", value) {
                        // The ticket id is sent as a string extra, with EXTRA_ADMIN set to true.
                        startActivity(Intent(this@AdminTicketsActivity, FastConnectTicketChatActivity::class.java)
                            .putExtra(FastConnectTicketChatActivity.EXTRA_TICKET_ID, id)
                            .putExtra(FastConnectTicketChatActivity.EXTRA_ADMIN, true))
                    }
                }
            } catch (e: Exception) {
                list.removeAllViews()
                UiComponents.addErrorText(this@AdminTicketsActivity, list, "Ошибка: ${e.message}")
            }
        }
    }

    companion object {
        /**
         * Chip order and labels. The list also serves, through toMap(), as the label lookup for
         * each row.
         */
        private val STATUSES = listOf("open" to "Ждут ответа", "answered" to "С ответом", "closed" to "Закрытые", null to "Все")
    }
}
