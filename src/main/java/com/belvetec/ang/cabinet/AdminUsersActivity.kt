/*
 * Shows an admin-only search over users, twenty per page, where tapping a row opens that user's
 * card. onCreate checks access, builds the search field, the button and the list column, then asks
 * for page 0. Every search or page change goes through applyPage, which stores the page and calls
 * load. load reads the trimmed query and the page, fetches that slice on the IO dispatcher, then
 * rebuilds the list with a total line, one row per user and Back/Next chips.
 */
package com.belvetec.ang.cabinet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UiComponents
import unnamed.UiUtils

/** Админка → пользователи: поиск (почта, ник, имя, Telegram ID, ID) и постраничный список. */
class AdminUsersActivity : FontScaleBaseActivity() {

    private val api by lazy { CabinetApi(this) }
    private lateinit var search: EditText
    private lateinit var list: LinearLayout
    /**
     * Zero-based page index that load uses for the offset; only applyPage writes it.
     */
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = simpleScreen("Пользователи")
        // When adminOnly returns false it has already called finish, and search and list stay
        // uninitialised, so nothing below may run.
        if (!adminOnly(api)) return
        search = EditText(this).apply {
            hint = "Почта, ник, имя или ID"
            isSingleLine = true
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            background = getDrawable(R.drawable.fc_bg_slot)
            setTextColor(getColor(R.color.fc_input_text))
            setHintTextColor(getColor(R.color.fc_text_faint))
            setPadding(UiUtils.dp(14, context), UiUtils.dp(12, context), UiUtils.dp(14, context), UiUtils.dp(12, context))
            // The keyboard's search action restarts at page 0; returning true marks the action as
            // handled.
            setOnEditorActionListener { v, _, _ -> applyPage(this@AdminUsersActivity, 0, v); true }
        }
        root.addView(search)
        addButton(this, root, "Найти") { applyPage(this, 0, search) }
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(list)
        // applyPage ignores its view argument; this draws the first page with an empty query.
        applyPage(this, 0, root)
    }

    private fun load() {
        list.removeAllViews()
        UiComponents.addProgressIndicator(this, list)
        // The query is read before the coroutine starts, so the search uses the text as it was at
        // the tap.
        val query = search.text.toString().trim()
        lifecycleScope.launch {
            try {
                // The offset is page * PAGE, so page 2 asks for users 40 to 59.
                val data = withContext(Dispatchers.IO) { api.getAdminUsers(page * PAGE, PAGE, query) }
                list.removeAllViews()
                @Suppress("UNCHECKED_CAST")
                val users = (data["items"] as? List<Map<String, Any?>>) ?: (data["users"] as? List<Map<String, Any?>>).orEmpty()
                // Without a numeric total, the count falls back to this page's size, so with 20
                // users on page 0 the Next check 20 < 20 fails and no Next chip appears.
                val total = (data["total"] as? Number)?.toInt() ?: users.size
                addLine(this@AdminUsersActivity, list, "Найдено: $total", 12f, R.color.fc_text_mute)
                if (users.isEmpty()) UiComponents.addEmptyState(this@AdminUsersActivity, list, "Никого не нашли")
                for (u in users) {
                    // Users without a numeric id are skipped, because the card is opened by id.
                    val id = (u["id"] as? Number)?.toInt()?.toString() ?: continue
                    // The title falls back from email to "@username", then first name, then "ID
                    // <id>".
                    val title = (u["email"] as? String) ?: (u["username"] as? String)?.let { "@$it" }
                        ?: (u["first_name"] as? String) ?: "ID $id"
                    val sub = when (u["subscription_status"]) { null -> "без подписки"; else -> "подписка: ${u["subscription_status"]}" }
                    UiComponents.addClickableRow(this@AdminUsersActivity, list, if (u["is_blocked"] == true) "🚫" else "👤",
                        title, "ID $id · ${rub(u["balance_kopeks"])} · $sub") { onUserClick(this@AdminUsersActivity, id, list) }
                }
                val pager = chipRow(this@AdminUsersActivity, list)
                if (page > 0) pager.addView(chip(this@AdminUsersActivity, "‹ Назад").apply {
                    setOnClickListener { applyPage(this@AdminUsersActivity, page - 1, it) }
                })
                // Next shows only while users remain: with total 45, page 1 shows it (40 < 45) and
                // page 2 does not (60 < 45 fails).
                if ((page + 1) * PAGE < total) pager.addView(chip(this@AdminUsersActivity, "Далее ›").apply {
                    setOnClickListener { applyPage(this@AdminUsersActivity, page + 1, it) }
                })
            } catch (e: Exception) {
                // Any failure replaces the list with the error text and draws no pager.
                list.removeAllViews()
                UiComponents.addErrorText(this@AdminUsersActivity, list, "Ошибка: ${e.message}")
            }
        }
    }

    companion object {
        /**
         * Page size, used as the request limit and in the offset and Next arithmetic.
         */
        private const val PAGE = 20

        /** Shows page [page] (from 0) of the users matching the search field. */
        @JvmStatic
        fun applyPage(activity: AdminUsersActivity, page: Int, view: View) {
            // Negative pages are clamped to 0 before the reload.
            activity.page = maxOf(page, 0)
            activity.load()
        }

        @JvmStatic
        fun onUserClick(activity: AdminUsersActivity, userId: String, view: View) {
            // The user id travels as a String extra.
            activity.startActivity(Intent(activity, AdminUserCardActivity::class.java).putExtra(AdminUserCardActivity.EXTRA_USER_ID, userId))
        }
    }
}
