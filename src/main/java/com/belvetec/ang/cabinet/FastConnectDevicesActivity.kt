/*
 * Lists the account's devices and the actions on them. load() clears the content area, shows a
 * progress indicator, fetches the device list and this device's hwid on the IO dispatcher, then
 * rebuilds every row on the main thread. It runs on create and again on restart, so a return from
 * another screen shows the current state. Rename, remove one and remove all go through change(),
 * which runs the call off the main thread and then calls load() again, so the list is only ever
 * redrawn from the server's answer. The companion functions take the activity as their first
 * argument and work through its api and load().
 */
package com.belvetec.ang.cabinet

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActivityClickHandler
import unnamed.DispatchingClickListener
import unnamed.PurchaseFlow
import unnamed.UiComponents

/**
 * The devices on the account (this one marked): rename or remove one, remove all, pair another
 * device, or buy one more slot (or several, on their own screen) from the balance.
 */
class FastConnectDevicesActivity : FontScaleBaseActivity() {
    /**
     * Set in onCreate before load() runs; the companion functions read it through the activity.
     */
    lateinit var api: CabinetApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cabinet)
        api = CabinetApi(this)
        findViewById<TextView>(R.id.cabinet_title).text = "Мои устройства"
        findViewById<View>(R.id.cabinet_back).setOnClickListener(ActivityClickHandler(this, 1))
        load()
    }

    // Back from buying slots (or pairing): the list with the new limit.
    override fun onRestart() {
        super.onRestart()
        load()
    }

    fun load() {
        val c = findViewById<LinearLayout>(R.id.cabinet_content)
        // Cleared first so repeated calls (from onRestart or after each change) do not stack a
        // second list under the first.
        c.removeAllViews()
        UiComponents.addProgressIndicator(this, c)
        lifecycleScope.launch {
            try {
                // The two requests run one after the other, each on the IO dispatcher; a failure
                // in either goes to the catch below, which replaces the content with the error
                // text.
                val res = withContext(Dispatchers.IO) { api.getDevices() }
                val me = withContext(Dispatchers.IO) { api.getHwid() }
                // A missing or non-list "devices" value counts as no devices, and entries that are
                // not maps are dropped.
                val devices = (res["devices"] as? List<*>)?.filterIsInstance<Map<*, *>>() ?: emptyList()
                val limit = (res["device_limit"] as? Number)?.toInt() ?: 0
                // The progress indicator is removed only now, once both answers are in.
                c.removeAllViews()
                // Never negative: with a limit of 3 and 5 devices, free is 0, not -2; a missing
                // limit counts as 0.
                val free = (limit - devices.size).coerceAtLeast(0)
                UiComponents.addStatCard(this@FastConnectDevicesActivity, c, "УСТРОЙСТВА", "${devices.size} из $limit", "свободно слотов: $free")
                UiComponents.addSectionHeader(this@FastConnectDevicesActivity, c, "ПОДКЛЮЧЁННЫЕ")
                if (devices.isEmpty()) UiComponents.addEmptyState(this@FastConnectDevicesActivity, c, "Устройств пока нет")
                for (d in devices) {
                    // A device without an hwid gets no row, since its row passes the hwid on to
                    // its click listener.
                    val hwid = d["hwid"]?.toString() ?: continue
                    val name = (d["device_model"] as? String)?.takeIf { it.isNotBlank() } ?: "Устройство"
                    // The subtitle joins only the parts that are present: for this device with a
                    // platform and a creation date it reads "это устройство · platform · date",
                    // and with neither platform nor date it is just "это устройство".
                    val sub = listOfNotNull(if (hwid == me) "это устройство" else null, d["platform"] as? String,
                        (d["created_at"] as? String)?.let { humanDate(it) }).joinToString(" · ")
                    // setOnClickListener on the returned row replaces any listener set from the
                    // empty lambda, and carries this row's hwid and name.
                    UiComponents.addClickableRow(this@FastConnectDevicesActivity, c, "📱", name, sub) {}
                        .setOnClickListener(DispatchingClickListener(this@FastConnectDevicesActivity, hwid, name, 4))
                }
                UiComponents.addSectionHeader(this@FastConnectDevicesActivity, c, "ДОБАВИТЬ")
                UiComponents.addClickableRow(this@FastConnectDevicesActivity, c, null, "Подключить другое устройство", "по коду или QR") {}
                    .setOnClickListener(ActivityClickHandler(this@FastConnectDevicesActivity, 0))
                UiComponents.addClickableRow(this@FastConnectDevicesActivity, c, null, "Докупить слот", "оплата с баланса") {}
                    .setOnClickListener(ActivityClickHandler(this@FastConnectDevicesActivity, 2))
                UiComponents.addClickableRow(this@FastConnectDevicesActivity, c, null, "Добавить несколько слотов", "оплата с баланса") {
                    startActivity(Intent(this@FastConnectDevicesActivity, FastConnectAddDeviceActivity::class.java))
                }
                // Remove-all is offered only when there is at least one device.
                if (devices.isNotEmpty()) {
                    UiComponents.addClickableRow(this@FastConnectDevicesActivity, c, null, "Отключить все", "устройства войдут заново") {
                        removeAll()
                    }
                }
            } catch (e: Exception) {
                // Clears the progress indicator or a half-built list before showing the error.
                c.removeAllViews()
                UiComponents.addEmptyState(this@FastConnectDevicesActivity, c, "Ошибка: ${e.message}")
            }
        }
    }

    private fun removeAll() {
        // Asks first; only the positive button calls deleteAllDevices, and change() then reloads
        // the list.
        AlertDialog.Builder(this)
            .setTitle("Отключить все устройства?")
            .setPositiveButton("Отключить") { _, _ -> change { api.deleteAllDevices() } }
            .setNegativeButton("Отмена", null)
            .show()
    }

    /** Runs one change of the list, then shows the list again. */
    fun change(call: () -> Any?) {
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) { call() }
                // load() runs only if call() returned without throwing; on a failure the old list
                // stays and the error appears as a toast.
                load()
            } catch (e: Exception) {
                Toast.makeText(this@FastConnectDevicesActivity, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        @JvmStatic
        fun addPairCtaClick(act: FastConnectDevicesActivity, v: View?) =
            act.startActivity(Intent(act, FastConnectPairActivity::class.java))

        /** One more slot from the balance (a short balance leads to the top-up sheet); the list then reloads. */
        @JvmStatic
        fun addBuySlotCtaClick(act: FastConnectDevicesActivity, v: View?) {
            act.lifecycleScope.launch {
                try {
                    // Asks the price of exactly one slot; the returned map decides whether the
                    // purchase can go ahead.
                    val price = withContext(Dispatchers.IO) { act.api.getDevicePrice(1) }
                    // Only an explicit false blocks the purchase; a missing "available" key goes
                    // on to pricing.
                    if (price["available"] == false) {
                        Toast.makeText(act, price["reason"] as? String ?: "Недоступно", Toast.LENGTH_LONG).show()
                        return@launch
                    }
                    // Prefers the total price and falls back to the per-device price; with neither
                    // present the amount is 0.
                    val kopeks = (price["total_price_kopeks"] as? Number ?: price["price_per_device_kopeks"] as? Number)?.toInt() ?: 0
                    PurchaseFlow(act.api, act, "+1 устройство", "Слот действует до конца подписки.", kopeks,
                        "device", mapOf("devices" to 1)) { SwitchCallable(act, 2).invoke() }.run()
                } catch (e: Exception) {
                    Toast.makeText(act, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }

        @JvmStatic
        fun onCreateBackClick(act: FastConnectDevicesActivity, v: View?) = act.finish()

        /** A device's menu: rename it or remove it. */
        @JvmStatic
        fun showDeviceMenu(act: FastConnectDevicesActivity, hwid: String, name: String, v: View?) {
            // Option 0 is rename and option 1 is remove; removal goes straight to change() without
            // a confirmation dialog.
            UiComponents.showOptionsSheet(act, name, listOf("Переименовать", "Отключить")) { pick ->
                if (pick == 1) {
                    act.change { act.api.deleteDevice(hwid) }
                    return@showOptionsSheet
                }
                // Prefilled with the current name so a small edit is enough.
                val input = EditText(act).apply {
                    setText(name)
                    inputType = InputType.TYPE_CLASS_TEXT
                }
                AlertDialog.Builder(act)
                    .setTitle("Название устройства")
                    .setView(input)
                    .setPositiveButton("Сохранить") { _, _ ->
                        val newName = input.text.toString().trim()
                        // The trimmed name is sent only if it is not empty; a blank entry closes
                        // the dialog with no request.
                        if (newName.isNotEmpty()) act.change { act.api.renameDevice(hwid, newName) }
                    }
                    .setNegativeButton("Отмена", null)
                    .show()
            }
        }

        /** After a slot was bought: the list with the new limit. */
        @JvmStatic
        fun reloadDevicesList(act: FastConnectDevicesActivity): Any {
            act.load()
            return Unit
        }
    }
}
