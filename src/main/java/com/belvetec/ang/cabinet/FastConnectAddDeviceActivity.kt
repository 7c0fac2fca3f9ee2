/*
 * Builds a screen that offers to add 1, 2, 3 or 5 device slots and shows a price for each option
 * from the cabinet API. onCreate sets up the layout and the API client, then render shows a
 * progress indicator while it fetches a one-device preview on the IO dispatcher. That preview
 * decides whether purchases are available and fills the summary card, after which each allowed
 * option is priced with its own request. Tapping an option opens confirm, which calls
 * purchaseDevices and closes the screen on success.
 */
package com.belvetec.ang.cabinet

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UiComponents

/**
 * Standalone screen that lets the user buy additional device slots. The price of each option
 * is requested from the cabinet API.
 */
class FastConnectAddDeviceActivity : FontScaleBaseActivity() {

    /**
     * Assigned in onCreate before render runs, and used by both render and confirm.
     */
    private lateinit var api: CabinetApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any failure while setting the bar colors is swallowed, so the layout still loads.
        try {
            window.statusBarColor = col(R.color.conditional_cabinet_bg)
            window.navigationBarColor = col(R.color.conditional_cabinet_bg)
        } catch (e: Throwable) { }
        setContentView(R.layout.activity_cabinet)
        api = CabinetApi(this)
        findViewById<TextView>(R.id.cabinet_title).text = "Добавить слот"
        findViewById<View>(R.id.cabinet_back).setOnClickListener { finish() }
        render()
    }

    private fun col(id: Int) = getColor(id)

    private fun render() {
        val c = findViewById<LinearLayout>(R.id.cabinet_content)
        c.removeAllViews()
        UiComponents.addProgressIndicator(this, c)
        lifecycleScope.launch {
            try {
                val preview = withContext(Dispatchers.IO) { api.getDevicePrice(1) }
                // Only an explicit false blocks the screen; if the key is missing, the code goes
                // on to show the options.
                if (preview["available"] == false) {
                    c.removeAllViews()
                    val reason = preview["reason"] as? String ?: "Недоступно"
                    UiComponents.addEmptyState(this@FastConnectAddDeviceActivity, c, reason)
                    return@launch
                }
                // The preview was requested for one device, so the total price serves as a
                // fallback per-device price; if neither key is present, the price is 0.
                val pricePerDeviceKopeks = (preview["price_per_device_kopeks"] as? Number)?.toLong()
                    ?: (preview["total_price_kopeks"] as? Number)?.toLong() ?: 0L
                val daysLeft = (preview["days_left"] as? Number)?.toInt() ?: 0
                val currentLimit = (preview["current_device_limit"] as? Number)?.toInt() ?: 0
                val maxLimit = (preview["max_device_limit"] as? Number)?.toInt() ?: 0

                c.removeAllViews()
                // Integer division drops the kopeks, so 12990 becomes "129 ₽".
                val priceStr = if (pricePerDeviceKopeks > 0) "${pricePerDeviceKopeks / 100} ₽" else "Бесплатно"
                val sub = java.lang.StringBuilder()
                sub.append("Текущий лимит: $currentLimit")
                if (maxLimit > 0) sub.append(" из $maxLimit")
                if (daysLeft > 0) sub.append(" · до конца подписки $daysLeft дн")
                UiComponents.addStatCard(this@FastConnectAddDeviceActivity, c, "ЦЕНА ЗА СЛОТ", priceStr, sub.toString())

                UiComponents.addSectionHeader(this@FastConnectAddDeviceActivity, c, "СКОЛЬКО ДОБАВИТЬ")
                // A maxLimit of 0 means no cap; with current 3 and max 5, only 1 and 2 remain.
                val options = listOf(1, 2, 3, 5).filter { n ->
                    if (maxLimit != 0 && currentLimit + n > maxLimit) false else true
                }
                if (options.isEmpty()) {
                    UiComponents.addEmptyState(this@FastConnectAddDeviceActivity, c, "Достигнут максимум устройств")
                    return@launch
                }
                for (count in options) {
                    // The options are priced one after another; if any request throws, the catch
                    // block replaces every row already added.
                    val info = withContext(Dispatchers.IO) { api.getDevicePrice(count) }
                    // The server total is preferred; otherwise the per-device price is multiplied
                    // by count, so 5000 × 3 gives 15000, which shows as 150.
                    val total = (info["total_price_kopeks"] as? Number)?.toLong()
                        ?: ((info["price_per_device_kopeks"] as? Number)?.toLong() ?: 0L) * count
                    val rub = total / 100
                    // Picks the noun form: 1 gives "устройство", 2–4 give "устройства", and 5
                    // keeps "устройств".
                    val title = "+$count устройств".replace("устройств",
                        if (count == 1) "устройство" else if (count in 2..4) "устройства" else "устройств")
                    val price = if (rub > 0) "$rub ₽" else "бесплатно"
                    UiComponents.addClickableRow(this@FastConnectAddDeviceActivity, c, "📱", title, price) {
                        // The ruble amount is used only in the dialog text, because the purchase
                        // call sends just the count.
                        confirm(count, rub.toInt())
                    }
                }
            } catch (e: Exception) {
                // Clears the progress indicator or any partial rows before showing the error.
                c.removeAllViews()
                UiComponents.addEmptyState(this@FastConnectAddDeviceActivity, c, "Ошибка: ${e.message}")
            }
        }
    }

    private fun confirm(count: Int, rub: Int) {
        AlertDialog.Builder(this)
            .setTitle("+$count устройств")
            .setMessage("Списать $rub ₽ с баланса?")
            .setPositiveButton("Да, купить") { _, _ ->
                lifecycleScope.launch {
                    try {
                        // On failure the screen stays open and shows the message in a long toast.
                        withContext(Dispatchers.IO) { api.purchaseDevices(count) }
                        Toast.makeText(this@FastConnectAddDeviceActivity, "Готово", Toast.LENGTH_SHORT).show()
                        finish()
                    } catch (e: Exception) {
                        Toast.makeText(this@FastConnectAddDeviceActivity, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }
}
