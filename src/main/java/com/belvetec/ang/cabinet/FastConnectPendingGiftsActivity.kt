/*
 * Lists gifts awaiting activation and lets the user activate one. load() fetches rows from
 * CabinetApi off the main thread and draws one clickable row per gift. A tap opens a confirmation
 * dialog, and confirming calls doActivate. That method shows a blocking progress dialog, calls
 * activateGift and then shows a result or error dialog. Dismissing a successful result reruns
 * load(), and extractError turns server error text into user-facing messages.
 */
package com.belvetec.ang.cabinet

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UiComponents

/**
 * "Полученные подарки" — список подарков, ожидающих активации.
 *
 * Тап на строку -> диалог с подтверждением "активировать?" -> activateGift
 * -> показываем итог.
 */
class FastConnectPendingGiftsActivity : FontScaleBaseActivity() {

    /**
     * Assigned in onCreate before load() runs, so every later method can use it.
     */
    private lateinit var api: CabinetApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bar colouring is wrapped so that any failure keeps the default colours instead of
        // aborting onCreate.
        try { window.statusBarColor = col(R.color.cabinet_bg); window.navigationBarColor = col(R.color.cabinet_bg) } catch (_: Throwable) {}
        setContentView(R.layout.activity_fast_connect_inbox)
        api = CabinetApi(this)
        findViewById<TextView>(R.id.txtTitle).text = "Полученные подарки"
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        // Must stay after the api assignment, because load() uses it straight away.
        load()
    }

    private fun col(id: Int): Int = getColor(id)

    private fun load() {
        val container = findViewById<LinearLayout>(R.id.container)
        container.removeAllViews()
        // The indicator stays until the coroutine clears the container.
        UiComponents.addProgressIndicator(this, container)
        lifecycleScope.launch {
            try {
                @Suppress("UNCHECKED_CAST")
                val rows = withContext(Dispatchers.IO) { api.getPendingGifts() }
                // Back on the main thread after withContext, this clears the progress indicator
                // before results are drawn.
                container.removeAllViews()
                if (rows.isEmpty()) {
                    UiComponents.addEmptyState(this@FastConnectPendingGiftsActivity, container, "Полученных подарков нет")
                    return@launch
                }
                UiComponents.addSectionHeader(this@FastConnectPendingGiftsActivity, container, "ОЖИДАЮТ АКТИВАЦИИ")
                for (gift in rows) {
                    // A row without a string token is skipped, since activation needs it.
                    val token = gift["token"] as? String ?: continue
                    // The name falls back through three keys in order, then to "Друг".
                    val sender = (gift["sender_display"] as? String)
                        ?: (gift["from_name"] as? String)
                        ?: (gift["sender"] as? String)
                        ?: "Друг"
                    // A missing or non-numeric period_days shows as 0.
                    val days = (gift["period_days"] as? Number)?.toInt() ?: 0
                    val tariff = gift["tariff_name"] as? String ?: ""
                    val msg = gift["gift_message"] as? String ?: gift["message"] as? String ?: ""
                    // For example, tariff "Pro" with 30 days gives "Pro · 30 дн."; an empty tariff
                    // gives just "30 дн.".
                    val title = buildString {
                        if (tariff.isNotEmpty()) append("$tariff · ")
                        append("$days дн.")
                    }
                    val sub = buildString {
                        append("От $sender")
                        // The row shows only the first 40 characters of the message; the dialog
                        // shows it in full.
                        if (msg.isNotEmpty()) { append(" · "); append(msg.take(40)) }
                    }
                    UiComponents.addClickableRow(this@FastConnectPendingGiftsActivity, container, "🎁", title, sub) {
                        showActivateDialog(token, sender, days, tariff, msg)
                    }
                }
            } catch (e: Exception) {
                // Any exception from the fetch or from building rows replaces the content with the
                // error text.
                container.removeAllViews()
                UiComponents.addEmptyState(this@FastConnectPendingGiftsActivity, container, "Ошибка: ${e.message}")
            }
        }
    }

    /** Достаём `<msg>` из `{"detail":"<msg>"}`;
     *  если парсинг не сработал — рендерим оригинал как safety net. */
    private fun extractError(raw: String?): String {
        if (raw == null) return "Неизвестная ошибка"
        // Простой regex-парсер: ищем "detail":"..."
        val detailPattern = Regex(""""detail"\s*:\s*"([^"]+)"""")
        val match = detailPattern.find(raw)
        // With no match, the whole raw text is used. For example, {"detail":"Gift not found"}
        // yields "Подарок не найден или удалён.".
        val detail = match?.groupValues?.get(1) ?: raw
        return when {
            // Checks run top to bottom and the first hit wins. The two lowercase checks ignore
            // case, while the others are case-sensitive.
            detail.contains("Not a gift")            -> "Это не подарок."
            detail.lowercase().contains("not for you") -> "Этот подарок для другого пользователя."
            detail.lowercase().contains("cannot be activated") ->
                "Подарок уже активирован или его нельзя активировать сейчас."
            detail.contains("Gift not found")        -> "Подарок не найден или удалён."
            detail.contains("User not found")        -> "Пользователь не найден. Перезайди в аккаунт."
            else                                      -> detail
        }
    }

    private fun showActivateDialog(token: String, sender: String, days: Int, tariff: String, message: String) {
        val body = buildString {
            append("От: $sender\n")
            if (tariff.isNotEmpty()) append("Тариф: $tariff\n")
            append("На срок: $days дн\n")
            if (message.isNotEmpty()) append("\n$message\n")
            append("\nПодарок будет добавлен к твоей подписке. Если у тебя уже есть подписка этого тарифа — она продлится. Если нет — добавится отдельная новая подписка.")
        }
        AlertDialog.Builder(this)
            .setTitle("Принять подарок?")
            .setMessage(body)
            .setPositiveButton("Активировать") { _, _ ->
                doActivate(token)
            }
            .setNegativeButton("Не сейчас", null)
            .show()
    }

    private fun doActivate(token: String) {
        // Because it can't be cancelled, this dialog blocks further taps until the request ends.
        // Both branches below dismiss it.
        val progress = AlertDialog.Builder(this)
            .setTitle("Активируем подарок…")
            .setView(ProgressBar(this).apply { setPadding(48, 48, 48, 48) })
            .setCancelable(false)
            .show()
        lifecycleScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) { api.activateGift(token) }
                progress.dismiss()
                val tariffName = resp["tariff_name"] as? String ?: ""
                val days = (resp["period_days"] as? Number)?.toInt() ?: 0
                // The server message is preferred. Otherwise, tariff "Pro" with 30 days gives
                // "Подписка на Pro продлена на 30 дн.".
                val msg = (resp["message"] as? String)
                    ?: "Подписка${if (tariffName.isNotEmpty()) " на $tariffName" else ""} продлена на $days дн."
                AlertDialog.Builder(this@FastConnectPendingGiftsActivity)
                    .setTitle("Подарок активирован!")
                    .setMessage(msg)
                    .setPositiveButton("Класс!") { _, _ -> load() }
                    .show()
            } catch (e: Exception) {
                progress.dismiss()
                AlertDialog.Builder(this@FastConnectPendingGiftsActivity)
                    .setTitle("Не получилось")
                    .setMessage(extractError(e.message))
                    .setPositiveButton("Ок", null)
                    .show()
            }
        }
    }
}
