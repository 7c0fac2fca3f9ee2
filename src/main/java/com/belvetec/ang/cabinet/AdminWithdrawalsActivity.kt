/*
 * Lists withdrawal requests for admins and lets them approve a request, reject it with a reason,
 * or mark an approved one paid. load fetches the requests and draws one row per request, each with
 * an ActivityActionClickListener built from the row's index, the request map and its title.
 * onRowClicked takes a request map, offers only the actions its status allows, and hands the
 * chosen API call to run. run makes the call on the IO dispatcher, toasts the outcome and reloads
 * the list whether it succeeded or not.
 */
package com.belvetec.ang.cabinet

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActivityActionClickListener
import unnamed.UiComponents

/** Админка → выводы реферальных: одобрить, отклонить с причиной, отметить выплаченным. */
class AdminWithdrawalsActivity : FontScaleBaseActivity() {

    private val api by lazy { CabinetApi(this) }
    /**
     * Set to the screen's own column in onCreate, so each call to load clears everything in it.
     */
    private lateinit var list: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = simpleScreen("Выводы")
        // For non-admins adminOnly finishes the activity and list stays uninitialised, so load
        // must not run.
        if (!adminOnly(api)) return
        list = root
        load()
    }

    private fun load() {
        list.removeAllViews()
        UiComponents.addProgressIndicator(this, list)
        lifecycleScope.launch {
            try {
                val data = withContext(Dispatchers.IO) { api.getAdminWithdrawals() }
                list.removeAllViews()
                @Suppress("UNCHECKED_CAST")
                val items = (data["items"] as? List<Map<String, Any?>>) ?: (data["withdrawals"] as? List<Map<String, Any?>>).orEmpty()
                if (items.isEmpty()) UiComponents.addEmptyState(this@AdminWithdrawalsActivity, list, "Заявок нет")
                items.forEachIndexed { index, w ->
                    val title = "${rub(w["amount_kopeks"])} · ${(w["username"] as? String)?.let { "@$it" } ?: "ID ${num(w["user_id"])}"}"
                    // Unknown statuses show raw; empty parts, including a date localTime cannot
                    // parse, are dropped so no stray separators appear.
                    val value = listOf(STATUS[w["status"]] ?: w["status"]?.toString() ?: "", w["payment_details"] as? String ?: "",
                        localTime(w["created_at"], "dd.MM.yyyy")).filter { it.isNotEmpty() }.joinToString(" · ")
                    // The no-op action here is overridden next: setOnClickListener replaces any
                    // listener already on the row.
                    val row = UiComponents.addClickableRow(this@AdminWithdrawalsActivity, list, null, title, value) {}
                    row.setOnClickListener(ActivityActionClickListener(this@AdminWithdrawalsActivity, index, w, title, 0))
                }
            } catch (e: Exception) {
                list.removeAllViews()
                UiComponents.addErrorText(this@AdminWithdrawalsActivity, list, "Ошибка: ${e.message}")
            }
        }
    }

    private fun run(label: String, call: () -> Map<String, Any?>) {
        lifecycleScope.launch {
            // Every action's call runs here off the main thread; a failure becomes the toast's
            // message.
            val result = runCatching { withContext(Dispatchers.IO) { call() } }
            Toast.makeText(this@AdminWithdrawalsActivity,
                if (result.isSuccess) label else "Не удалось: ${result.exceptionOrNull()?.message}", Toast.LENGTH_SHORT).show()
            // The list reloads even after a failure, so rows show the server's current state.
            load()
        }
    }

    companion object {
        /**
         * Statuses outside this map are shown raw.
         */
        private val STATUS = mapOf("pending" to "ожидает", "approved" to "одобрена", "completed" to "выплачена", "rejected" to "отклонена")

        /**
         * Ids that are not numbers render as "?".
         */
        private fun num(v: Any?) = (v as? Number)?.toInt()?.toString() ?: "?"

        /** A request's row: what can be done with it in its state. */
        @JvmStatic
        fun onRowClicked(activity: AdminWithdrawalsActivity, index: Int, item: Map<*, *>, title: String, view: View) {
            // A request without a numeric id does nothing when tapped.
            val id = (item["id"] as? Number)?.toInt() ?: return
            // Only pending requests (approve or reject) and approved ones (mark paid or reject)
            // can be acted on; any other status, null included, just toasts.
            val options = when (item["status"]) {
                "pending" -> listOf("Одобрить", "Отклонить")
                "approved" -> listOf("Отметить выплаченной", "Отклонить")
                else -> {
                    Toast.makeText(activity, "Заявка уже обработана", Toast.LENGTH_SHORT).show()
                    return
                }
            }
            // The choice is dispatched by its label; "Отклонить" is the only label left for the
            // else branch in either list.
            UiComponents.showOptionsSheet(activity, title, options) { i ->
                when (options[i]) {
                    "Одобрить" -> activity.run("Одобрено") { activity.api.approveWithdrawal(id) }
                    "Отметить выплаченной" -> activity.run("Выплачено") { activity.api.completeWithdrawal(id) }
                    else -> {
                        // A fresh reason field is built for each dialog.
                        val reason = EditText(activity).apply { hint = "Причина" }
                        AlertDialog.Builder(activity).setTitle("Отклонить заявку").setView(reason)
                            .setPositiveButton("Отклонить") { _, _ ->
                                val text = reason.text.toString().trim()
                                // A blank reason is refused with a toast and the dialog still
                                // closes, so the admin must choose reject again.
                                if (text.isEmpty()) Toast.makeText(activity, "Укажите причину", Toast.LENGTH_SHORT).show()
                                else activity.run("Отклонено") { activity.api.rejectWithdrawal(id, text) }
                            }
                            .setNegativeButton("Отмена", null)
                            .show()
                    }
                }
            }
        }
    }
}
