/*
 * Shows an admin-only editor for the wheel's settings and a read-only list of its prizes. load
 * fetches the config and then the prizes, one after the other on the IO dispatcher, and rebuilds
 * the whole column. It draws a switch for each boolean setting, a labelled number field for each
 * numeric one, a save button and one line per prize. Each control registers a reader closure under
 * its setting key. save calls every reader, sends the map only if all values parsed, and reloads
 * on success so the screen shows what the server stored.
 */
package com.belvetec.ang.cabinet

import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UiComponents

/** Админка → колесо удачи: настройки (вкл/выкл, числа) и список призов. */
class AdminWheelActivity : FontScaleBaseActivity() {

    private val api by lazy { CabinetApi(this) }
    /**
     * The column from simpleScreen; each call to load clears and refills it.
     */
    private lateinit var root: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        root = simpleScreen("Колесо удачи")
        // load runs only for admins; otherwise the activity is already finishing.
        if (adminOnly(api)) load()
    }

    private fun load() {
        root.removeAllViews()
        UiComponents.addProgressIndicator(this, root)
        lifecycleScope.launch {
            try {
                val config = withContext(Dispatchers.IO) { api.getAdminWheelConfig() }
                // The two requests run in sequence, and a failure of either shows only the error
                // text.
                val prizes = withContext(Dispatchers.IO) { api.getAdminWheelPrizes() }
                root.removeAllViews()
                UiComponents.addSectionHeader(this@AdminWheelActivity, root, "НАСТРОЙКИ")
                // Only booleans and numbers are edited here; each field keeps its setting's type.
                val readers = mutableMapOf<String, () -> Any?>()
                // Settings whose value is neither a Boolean nor a Number get no control and no
                // reader, so save never sends them.
                for ((key, value) in config) when (value) {
                    is Boolean -> SwitchCompat(this@AdminWheelActivity).apply {
                        // Keys missing from LABELS are shown under their raw name.
                        text = LABELS[key] ?: key
                        setTextColor(getColor(R.color.fc_text))
                        isChecked = value
                        root.addView(this)
                        readers[key] = { isChecked }
                    }
                    is Number -> {
                        addLine(this@AdminWheelActivity, root, LABELS[key] ?: key, 12f, R.color.fc_text_mute)
                        val field = EditText(this@AdminWheelActivity).apply {
                            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                            // Whole values show without a decimal part: 5.0 shows as "5", while
                            // 2.5 stays "2.5".
                            setText(if (value.toDouble() % 1 == 0.0) value.toLong().toString() else value.toString())
                            setTextColor(getColor(R.color.fc_input_text))
                        }
                        root.addView(field)
                        // The reader yields null for an empty or non-numeric field, and save
                        // refuses on that null; parsed values are sent as Double, so 5 goes as
                        // 5.0.
                        readers[key] = { field.text.toString().toDoubleOrNull() }
                    }
                }
                // The button captures this load's readers, so it always reads the controls built
                // here.
                addButton(this@AdminWheelActivity, root, "Сохранить") { save(readers) }
                UiComponents.addSectionHeader(this@AdminWheelActivity, root, "ПРИЗЫ")
                if (prizes.isEmpty()) UiComponents.addEmptyState(this@AdminWheelActivity, root, "Призов нет")
                for (p in prizes) {
                    // Each prize line joins display_name (else name), "вес N" and "выключен" when
                    // is_active is false; listOfNotNull drops the missing parts.
                    val weight = (p["probability_weight"] as? Number)?.toInt()
                    addLine(this@AdminWheelActivity, root, listOfNotNull(p["display_name"] as? String ?: p["name"] as? String,
                        weight?.let { "вес $it" }, if (p["is_active"] == false) "выключен" else null).joinToString(" · "), 14f, R.color.fc_text)
                }
            } catch (e: Exception) {
                root.removeAllViews()
                UiComponents.addErrorText(this@AdminWheelActivity, root, "Ошибка: ${e.message}")
            }
        }
    }

    private fun save(readers: Map<String, () -> Any?>) {
        // Readers are called at tap time, so the values are what the controls show then.
        val changes = readers.mapValues { it.value() }
        // One unparsable number blocks the whole save; nothing is sent.
        if (changes.values.any { it == null }) {
            Toast.makeText(this, "Проверьте числа", Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            // runCatching turns a failed request into a toast instead of a crash.
            val result = runCatching { withContext(Dispatchers.IO) { api.updateAdminWheelConfig(changes) } }
            Toast.makeText(this@AdminWheelActivity, if (result.isSuccess) "Сохранено" else "Не удалось: ${result.exceptionOrNull()?.message}",
                Toast.LENGTH_SHORT).show()
            // The screen reloads only on success; after a failure the edits stay in the fields.
            if (result.isSuccess) load()
        }
    }

    companion object {
        private val LABELS = mapOf("is_enabled" to "Колесо включено", "spin_cost_stars" to "Цена вращения, звёзды",
            "spin_cost_days" to "Цена вращения, дни подписки", "daily_spin_limit" to "Вращений в день", "rtp_percent" to "Возврат (RTP), %")
    }
}
