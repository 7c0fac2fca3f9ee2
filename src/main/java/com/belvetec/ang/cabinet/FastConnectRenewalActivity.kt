/*
 * Shows a list of subscription renewal periods loaded from the cabinet API and lets the user buy
 * one after a confirmation dialog. onCreate sets up the window and the back button, creates the
 * API client and then calls load. load fetches the options on the IO dispatcher and rebuilds the
 * list container on the main thread. Each row passes its days and price in kopeks to
 * confirmPurchase, which renews on IO and closes the screen on success.
 */
package com.belvetec.ang.cabinet

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UiComponents

class FastConnectRenewalActivity : FontScaleBaseActivity() {
    private lateinit var api: CabinetApi
    private fun col(id: Int) = getColor(id)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If setting the bar colors throws, the error is ignored so the screen still opens.
        try {
            window.statusBarColor = col(R.color.bg_color)
            window.navigationBarColor = col(R.color.bg_color)
        } catch (_: Throwable) {}
        setContentView(R.layout.layout_fc_renewal)

        // Must be assigned before load runs, since load's coroutine calls it.
        api = CabinetApi(this)

        findViewById<TextView>(R.id.renewal_title).text = "Продлить подписку"

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        load()
    }

    private fun load() {
        val listEl = findViewById<LinearLayout>(R.id.renewal_list)
        // Clears the container before adding the progress indicator, so repeated loads never stack
        // rows.
        listEl.removeAllViews()
        UiComponents.addProgressIndicator(this, listEl)

        lifecycleScope.launch {
            try {
                val options = withContext(Dispatchers.IO) { api.getRenewalOptions() }
                // Removes the progress indicator before the results or the empty state are added.
                listEl.removeAllViews()

                if (options.isEmpty()) {
                    UiComponents.addEmptyState(this@FastConnectRenewalActivity, listEl, "Нет доступных опций")
                    return@launch
                }

                UiComponents.addSectionHeader(this@FastConnectRenewalActivity, listEl, "ВЫБЕРИТЕ ПЕРИОД")

                for (opt in options) {
                    // Uses period_days when it is a number, otherwise days, otherwise 0.
                    val days = ((opt["period_days"] as? Number)?.toInt()
                        ?: (opt["days"] as? Number)?.toInt()
                        ?: 0)
                    // Price in kopeks: taken from kopeks, else rubles, else whole price
                    val priceKop = (opt["price_kopeks"] as? Number)?.toLong()
                        ?: (opt["price_rubles"] as? Number)?.let { (it.toDouble() * 100).toLong() }
                        ?: (opt["price"] as? Number)?.let { it.toLong() * 100 }
                        ?: 0L
                    val discountPct = (opt["discount_percent"] as? Number)?.toInt() ?: 0
                    val origKop = (opt["original_price_kopeks"] as? Number)?.toLong() ?: 0L

                    // Integer division drops kopeks, so 19950 shows as "199 ₽", and 0 shows a
                    // dash.
                    val priceStr = if (priceKop > 0) "${priceKop / 100} ₽" else "—"
                    val titleStr = "$days дней · $priceStr"
                    val subStr = buildString {
                        // A discount line appears only when both checks pass: 20% with an original
                        // of 25000 and a price of 19900 gives "было 250 ₽".
                        if (discountPct > 0 && origKop > priceKop) {
                            append("Скидка $discountPct% · было ${origKop / 100} ₽")
                        } else {
                            append("Без скидки")
                        }
                    }

                    UiComponents.addClickableRow(this@FastConnectRenewalActivity, listEl, "📅", titleStr, subStr) {
                        confirmPurchase(days, priceKop)
                    }
                }
            } catch (e: Exception) {
                // On any exception, the partly built list is cleared and replaced by the error
                // text.
                listEl.removeAllViews()
                UiComponents.addEmptyState(this@FastConnectRenewalActivity, listEl, "Ошибка: ${e.message}")
            }
        }
    }

    fun confirmPurchase(days: Int, priceKopeks: Long) {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Продлить на $days дней")
            .setMessage("Будет списано ${priceKopeks / 100} ₽ с баланса.")
            .setPositiveButton("Продлить") { _, _ ->
                lifecycleScope.launch {
                    try {
                        // Only the day count is sent, not the price shown in the dialog.
                        withContext(Dispatchers.IO) { api.renewSubscription(days) }
                        Toast.makeText(this@FastConnectRenewalActivity, "Готово!", Toast.LENGTH_SHORT).show()
                        // The screen closes only on success; on failure it stays open and shows a
                        // long toast.
                        finish()
                    } catch (e: Exception) {
                        Toast.makeText(this@FastConnectRenewalActivity, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }
}
