package com.belvetec.ang.cabinet

import android.content.Intent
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
import unnamed.DispatchingClickListener
import unnamed.PurchaseFlow
import unnamed.UiComponents

/**
 * Shown when every device slot is taken: free one by removing a device, or buy one more slot from
 * the balance. Either way the screen closes with RESULT_OK.
 */
class FastConnectDeviceLimitActivity : FontScaleBaseActivity() {
    lateinit var api: CabinetApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cabinet)
        api = CabinetApi(this)
        findViewById<TextView>(R.id.cabinet_title).text = "Лимит устройств"
        findViewById<View>(R.id.cabinet_back).setOnClickListener { finish() }
        load()
    }

    private fun load() {
        val c = findViewById<LinearLayout>(R.id.cabinet_content)
        c.removeAllViews()
        UiComponents.addProgressIndicator(this, c)
        lifecycleScope.launch {
            try {
                val res = withContext(Dispatchers.IO) { api.getDevices() }
                val price = withContext(Dispatchers.IO) { api.getDevicePrice(1) }
                val devices = (res["devices"] as? List<*>)?.filterIsInstance<Map<*, *>>() ?: emptyList()
                val limit = (res["device_limit"] as? Number)?.toInt() ?: devices.size
                val max = (price["max_device_limit"] as? Number)?.toInt() ?: 0
                val slotKopeks = (price["price_per_device_kopeks"] as? Number)?.toLong() ?: 0L
                // A slot can be bought while the subscription allows it and the cap (0 = none) is not reached.
                val canBuy = price["available"] != false && (max == 0 || limit < max)
                c.removeAllViews()
                UiComponents.addIconMessage(this@FastConnectDeviceLimitActivity, c, "Все слоты заняты",
                    "Подключено ${devices.size} из $limit устройств. Отключите одно из них или докупите слот.", R.drawable.ic_fc_shield_check)
                UiComponents.addSectionHeader(this@FastConnectDeviceLimitActivity, c, "ОТКЛЮЧИТЬ УСТРОЙСТВО")
                for (d in devices) {
                    val hwid = d["hwid"]?.toString() ?: continue
                    val name = (d["device_model"] as? String)?.takeIf { it.isNotBlank() } ?: "Устройство"
                    UiComponents.addClickableRow(this@FastConnectDeviceLimitActivity, c, "📱", name, "освободить слот") {}
                        .setOnClickListener(DispatchingClickListener(this@FastConnectDeviceLimitActivity, hwid, name, 3))
                }
                UiComponents.addSectionHeader(this@FastConnectDeviceLimitActivity, c, "ИЛИ")
                val title = if (canBuy) "Докупить слот · ${slotKopeks / 100} ₽" else "Управлять устройствами"
                UiComponents.addClickableRow(this@FastConnectDeviceLimitActivity, c, null, title,
                    if (canBuy) "оплата с баланса" else "Достигнут максимум устройств") {
                    buySlotOrOpenDevices(canBuy, this@FastConnectDeviceLimitActivity, null)
                }
            } catch (e: Exception) {
                c.removeAllViews()
                UiComponents.addEmptyState(this@FastConnectDeviceLimitActivity, c, "Ошибка: ${e.message}")
            }
        }
    }

    companion object {
        /** Buys one slot when [canBuy], otherwise opens the device list. */
        @JvmStatic
        fun buySlotOrOpenDevices(canBuy: Boolean, act: FastConnectDeviceLimitActivity, v: View?) {
            if (!canBuy) {
                act.startActivity(Intent(act, FastConnectDevicesActivity::class.java))
                return
            }
            act.lifecycleScope.launch {
                try {
                    val price = withContext(Dispatchers.IO) { act.api.getDevicePrice(1) }
                    val kopeks = (price["total_price_kopeks"] as? Number)?.toInt() ?: 0
                    PurchaseFlow(act.api, act, "+1 устройство", "Слот действует до конца подписки.", kopeks,
                        "device", mapOf("devices" to 1)) { onSlotBought(act) }.run()
                } catch (e: Exception) {
                    Toast.makeText(act, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }

        /** Removes device [hwid] ([name]) to free its slot. */
        @JvmStatic
        fun confirmRemoveDevice(act: FastConnectDeviceLimitActivity, hwid: String, name: String, v: View?) {
            AlertDialog.Builder(act)
                .setTitle("Отключить «$name»?")
                .setMessage("Устройство выйдет из аккаунта, а его слот займёт это.")
                .setPositiveButton("Отключить") { _, _ ->
                    act.lifecycleScope.launch {
                        try {
                            withContext(Dispatchers.IO) { act.api.deleteDevice(hwid) }
                            Toast.makeText(act, "Слот освобождён", Toast.LENGTH_SHORT).show()
                            onSlotBought(act)
                        } catch (e: Exception) {
                            Toast.makeText(act, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
                        }
                    }
                }
                .setNegativeButton("Отмена", null)
                .show()
        }

        /** A slot is free now: back to where the limit stopped the user. */
        @JvmStatic
        fun onSlotBought(act: FastConnectDeviceLimitActivity): Any {
            act.setResult(RESULT_OK)
            act.finish()
            return Unit
        }
    }
}
