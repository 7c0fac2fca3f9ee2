package com.belvetec.ang.cabinet

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.CabinetApiException
import unnamed.UiComponents

/**
 * Pairs another device with the account. A free slot gives a six-digit code to enter on the other
 * device; a code from another device signs this one in to that account; a TV's QR code is scanned
 * (PortraitCaptureActivity) and approved for this account.
 */
class FastConnectPairActivity : FontScaleBaseActivity() {
    lateinit var api: CabinetApi
    private lateinit var slots: LinearLayout

    private val scanner = registerForActivityResult(ScanContract()) { result -> result.contents?.let { onScanned(it) } }
    /** The device-limit screen: back with RESULT_OK once a slot is free. */
    private val limitScreen = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) showSlots()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cabinet)
        api = CabinetApi(this)
        findViewById<TextView>(R.id.cabinet_title).text = "Подключить устройство"
        findViewById<View>(R.id.cabinet_back).setOnClickListener { finish() }
        val content = findViewById<LinearLayout>(R.id.cabinet_content)
        slots = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        content.addView(slots)
        UiComponents.addSectionHeader(this, content, "С ДРУГОГО УСТРОЙСТВА")
        UiComponents.addClickableRow(this, content, null, "Ввести код", "код из приложения на другом устройстве") { askCode() }
        UiComponents.addClickableRow(this, content, null, "Сканировать QR телевизора", "код на экране входа телевизора") {
            scanner.launch(ScanOptions()
                .setCaptureActivity(PortraitCaptureActivity::class.java)
                .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                .setPrompt("Наведите камеру на QR-код")
                .setBeepEnabled(false)
                .setOrientationLocked(true))
        }
        showSlots()
    }

    /** The account's slots: the taken ones, and the free ones that give a code. */
    private fun showSlots() {
        slots.removeAllViews()
        UiComponents.addProgressIndicator(this, slots)
        lifecycleScope.launch {
            try {
                val res = withContext(Dispatchers.IO) { api.getDevices() }
                val devices = (res["devices"] as? List<*>)?.filterIsInstance<Map<*, *>>() ?: emptyList()
                val limit = (res["device_limit"] as? Number)?.toInt() ?: 0
                slots.removeAllViews()
                UiComponents.addSectionHeader(this@FastConnectPairActivity, slots, "СЛОТЫ · ${devices.size} ИЗ $limit")
                for (device in devices) {
                    UiComponents.addClickableRow(this@FastConnectPairActivity, slots, "📱", device["device_model"]?.toString() ?: "Устройство", "занят") {}
                }
                repeat((limit - devices.size).coerceAtLeast(0)) {
                    UiComponents.addClickableRow(this@FastConnectPairActivity, slots, null, "Свободный слот", "получить код для другого устройства") {}
                        .setOnClickListener(ClickDispatcher(this@FastConnectPairActivity, 1))
                }
                if (devices.size >= limit) {
                    UiComponents.addClickableRow(this@FastConnectPairActivity, slots, null, "Все слоты заняты", "докупить слот") {
                        limitScreen.launch(Intent(this@FastConnectPairActivity, FastConnectDeviceLimitActivity::class.java))
                    }
                }
            } catch (e: Exception) {
                slots.removeAllViews()
                UiComponents.addErrorText(this@FastConnectPairActivity, slots, "Слоты недоступны: ${e.message}")
            }
        }
    }

    /** A new code of this account for another device; it expires after the time the server gives. */
    fun showCode() {
        lifecycleScope.launch {
            try {
                val res = withContext(Dispatchers.IO) { api.createPairCode() }
                val code = res["code"]?.toString() ?: return@launch
                val minutes = ((res["expires_in"] as? Number)?.toInt() ?: 300) / 60
                slots.removeAllViews()
                UiComponents.addStatCard(this@FastConnectPairActivity, slots, "КОД ПОДКЛЮЧЕНИЯ",
                    code.chunked(3).joinToString(" "), "введите его на другом устройстве · действует $minutes мин")
            } catch (e: Exception) {
                Toast.makeText(this@FastConnectPairActivity, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun askCode() {
        val input = EditText(this).apply { inputType = InputType.TYPE_CLASS_NUMBER; hint = "000000" }
        AlertDialog.Builder(this)
            .setTitle("Код подключения")
            .setView(input)
            .setPositiveButton("Подключить") { _, _ -> redeem(input.text.toString().filter { it.isDigit() }) }
            .setNegativeButton("Отмена", null)
            .show()
    }

    /** Signs this device in to the account whose code it is. */
    fun redeem(code: String) {
        lifecycleScope.launch {
            try {
                val session = withContext(Dispatchers.IO) { api.pairRedeem(code) }
                api.handleAuthResponse(session)
                Toast.makeText(this@FastConnectPairActivity, "Устройство подключено к аккаунту", Toast.LENGTH_LONG).show()
                showSlots()
            } catch (e: CabinetApiException) {
                val text = when (e.code) {
                    404 -> "Неверный код"
                    410 -> "Код истёк — получите новый"
                    else -> "Ошибка: ${e.detail}"
                }
                Toast.makeText(this@FastConnectPairActivity, text, Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                Toast.makeText(this@FastConnectPairActivity, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /** A TV's QR (https://…/tv?s=<session>) is approved for this account; six digits are a pairing code. */
    private fun onScanned(text: String) {
        val session = runCatching { Uri.parse(text).getQueryParameter("s") }.getOrNull()
        when {
            !session.isNullOrBlank() -> lifecycleScope.launch {
                try {
                    withContext(Dispatchers.IO) { api.pairTvApprove(session) }
                    Toast.makeText(this@FastConnectPairActivity, "Телевизор подключён", Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    Toast.makeText(this@FastConnectPairActivity, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
            text.trim().matches(Regex("\\d{6}")) -> redeem(text.trim())
            else -> Toast.makeText(this, "Это не код подключения", Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        /** A free slot: a code for the device that will take it. */
        @JvmStatic
        fun onSlotClick(act: FastConnectPairActivity, v: View?) = act.showCode()
    }
}
