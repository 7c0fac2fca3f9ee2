package com.belvetec.ang.cabinet

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.DispatchingClickListener
import unnamed.UiComponents

/**
 * The recurring card payment: its status and price, turning it on (the bank confirms the card on the
 * page the server returns) and off.
 */
class FastConnectAutopayActivity : FontScaleBaseActivity() {
    lateinit var api: CabinetApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cabinet)
        api = CabinetApi(this)
        findViewById<TextView>(R.id.cabinet_title).text = "Автоплатёж"
        findViewById<View>(R.id.cabinet_back).setOnClickListener { finish() }
    }

    // Also after the bank's page: the status it confirmed shows on return.
    override fun onResume() {
        super.onResume()
        load()
    }

    fun load() {
        val c = findViewById<LinearLayout>(R.id.cabinet_content)
        c.removeAllViews()
        UiComponents.addProgressIndicator(this, c)
        lifecycleScope.launch {
            try {
                val status = withContext(Dispatchers.IO) { api.getAutopayStatus() }
                c.removeAllViews()
                render(c, status)
            } catch (e: Exception) {
                c.removeAllViews()
                UiComponents.addEmptyState(this@FastConnectAutopayActivity, c, "Ошибка: ${e.message}")
            }
        }
    }

    private fun render(c: LinearLayout, status: Map<String, Any?>) {
        val state = Ref.ObjectRef<Map<String, Any?>>().apply { element = status }
        val active = status["active"] == true
        val charge = (status["charge_amount_kopeks"] as? Number)?.toLong()
        val base = (status["base_amount_kopeks"] as? Number)?.toLong()
        val statusText = TextView(this).apply {
            text = if (active) "подключено" + (charge?.let { " · ${it / 100} ₽ в месяц" } ?: "") else "отключено"
            textSize = 20f
            setTextColor(getColor(if (active) R.color.fc_green else R.color.fc_text))
            setPadding(0, 8, 0, 24)
        }
        UiComponents.addSectionHeader(this, c, "АВТОПЛАТЁЖ")
        c.addView(statusText)
        when {
            active -> UiComponents.addClickableRow(this, c, null, "Отключить", "Подписка доработает до конца оплаченного периода") {}
                .setOnClickListener(DispatchingClickListener(this, state, statusText, 2))
            status["available"] == true && charge != null -> {
                c.addView(TextView(this).apply {
                    text = "Списание ${charge / 100} ₽ в месяц с карты: ${(base ?: charge) / 100} ₽ — подписка, " +
                        "${(charge - (base ?: charge)) / 100} ₽ — комиссия платёжной системы (${(status["commission_pct"] as? Number)?.toInt() ?: 0}%). " +
                        "Отключить можно в любой момент."
                    textSize = 12.5f
                    setTextColor(getColor(R.color.fc_text_mute))
                    setPadding(0, 0, 0, 24)
                })
                val consent = status["consent_version"] as? String
                UiComponents.addClickableRow(this, c, null, "Подключить", "Откроется подтверждение в приложении банка") {
                    enableOnClick(this, consent, null)
                }
            }
            else -> UiComponents.addEmptyState(this, c, "Автоплатёж недоступен для вашего тарифа")
        }
    }

    companion object {
        /** Turns the recurring payment on with the accepted terms [consentVersion]; the bank's page confirms the card. */
        @JvmStatic
        fun enableOnClick(act: FastConnectAutopayActivity, consentVersion: String?, v: View?) {
            act.lifecycleScope.launch {
                try {
                    val url = withContext(Dispatchers.IO) { act.api.enableAutopay(consentVersion)["confirmation_url"] as? String }
                    if (!url.isNullOrBlank()) {
                        try {
                            act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: Throwable) {
                            // no app could open the link
                        }
                    }
                    Toast.makeText(act, "Подтвердите привязку карты в приложении банка", Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    Toast.makeText(act, "Не удалось сохранить", Toast.LENGTH_SHORT).show()
                }
            }
        }

        /** Turns the recurring payment off; [state] holds the last status shown in [status]. */
        @JvmStatic
        fun disableOnClick(act: FastConnectAutopayActivity, state: Ref.ObjectRef<Map<String, Any?>>, status: TextView, v: View?) {
            act.lifecycleScope.launch {
                try {
                    withContext(Dispatchers.IO) { act.api.disableAutopay() }
                    state.element = state.element + ("active" to false)
                    status.text = "отключено"
                    act.load()
                } catch (e: Exception) {
                    Toast.makeText(act, "Не удалось сохранить", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
