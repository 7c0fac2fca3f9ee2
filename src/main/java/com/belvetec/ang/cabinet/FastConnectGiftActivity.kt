/*
 * Sells a subscription as a gift paid from the balance. render() loads the gift config and the
 * balance, then builds the screen once: a balance card, one row per tariff period, inputs for the
 * recipient and the wish, and a send button. Tapping a row stores its tier and period. send()
 * checks the input, verifies the recipient and the balance, creates the purchase, and on success
 * replaces the screen with a confirmation and a copyable gift code.
 */
package com.belvetec.ang.cabinet

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.launch
import unnamed.UiComponents

/**
 * "Подарить подписку": pick a tariff period, name the recipient (e-mail or Telegram username), add a
 * wish, and pay from the balance. The recipient then finds the gift among their pending gifts.
 */
class FastConnectGiftActivity : FontScaleBaseActivity() {

    /** A tariff a gift can be bought for, with its periods as (days, price in kopeks). */
    class Tier(val id: Int, val name: String, val periods: List<Pair<Int, Int>>)

    lateinit var api: CabinetApiClient

    /** The wish sent with the gift. */
    var note: String = ""

    /** Every (tariff, period) on offer, in the order of the period rows. */
    private var options: List<Pair<Tier, Pair<Int, Int>>> = emptyList()
    private var tier: Tier? = null
    var period: Pair<Int, Int>? = null
    private val periodRows = mutableListOf<View>()
    private lateinit var root: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Failures while setting the bar colours are ignored so the screen still opens.
        try { window.statusBarColor = getColor(R.color.fc_bg); window.navigationBarColor = getColor(R.color.fc_bg) } catch (_: Throwable) {}
        setContentView(R.layout.activity_cab_simple)
        api = CabinetApiClient(this)
        findViewById<TextView>(R.id.tvSimpleTitle).text = "Подарить подписку"
        findViewById<View>(R.id.btnSimpleBack).setOnClickListener { finish() }
        root = findViewById(R.id.simpleRoot)
        UiComponents.addProgressIndicator(this, root)
        // render() suspends on its fetches, so it runs in lifecycleScope while the progress
        // indicator is showing.
        lifecycleScope.launch { render() }
    }

    private suspend fun render() {
        val config = fetchGiftConfig()
        val balance = fetchBalanceKopeks()
        root.removeAllViews()
        // A null config means the load failed; a disabled config or one with no tiers means gifts
        // are unavailable. In both cases nothing else is shown, not even the balance.
        if (config == null || !config.enabled || config.tiers.isEmpty()) {
            UiComponents.addEmptyState(this, root, if (config == null) "Не удалось загрузить тарифы" else "Подарки сейчас недоступны")
            return
        }
        // A balance that could not be fetched shows as a dash; in send() a missing balance does
        // not block the purchase either.
        UiComponents.addStatCard(this, root, "НА БАЛАНСЕ", balance?.let { BonusUi.rubles(it) } ?: "—", "подарок оплачивается с баланса")
        UiComponents.addSectionHeader(this, root, "СРОК")
        // Flattens tiers into (tier, period) pairs: tier A with 30 and 90 days and tier B with 30
        // days give three rows, with indexes 0 to 2.
        options = config.tiers.flatMap { t -> t.periods.map { t to it } }
        options.forEachIndexed { i, (t, p) ->
            val row = UiComponents.addClickableRow(this, root, "📅", "${t.name} · ${p.first} дн.", BonusUi.rubles(p.second)) {}
            row.setOnClickListener { v -> selectPeriod(this, i, v) }
            periodRows += row
        }
        // The first row is preselected so tier and period are set before any tap.
        selectPeriod(this, 0, periodRows[0])
        UiComponents.addSectionHeader(this, root, "ПОЛУЧАТЕЛЬ")
        val recipient = BonusUi.input(this, "e-mail или @username в Telegram")
        root.addView(recipient)
        UiComponents.addSectionHeader(this, root, "ПОЖЕЛАНИЕ")
        val wish = BonusUi.input(this, "необязательно")
        root.addView(wish)
        val status = BonusUi.note(this, "")
        val send = BonusUi.button(this, "Подарить")
        // The wish is read at tap time, so it holds whatever was typed before pressing send.
        send.setOnClickListener { note = wish.text.toString(); send(recipient, send, status) }
        root.addView(send)
        root.addView(status)
    }

    private fun send(recipient: EditText, button: TextView, status: TextView) {
        val raw = recipient.text.toString().trim()
        val t = tier
        val p = period
        if (raw.isEmpty() || t == null || p == null) { status.text = "Укажите получателя"; return }
        val type = if (EMAIL.matches(raw)) "email" else "telegram"
        // Only a leading @ is dropped, so "@friend" is sent as "friend"; an address matching EMAIL
        // cannot start with @.
        val value = raw.removePrefix("@")
        button.isEnabled = false
        status.text = "Проверяем получателя…"
        lifecycleScope.launch {
            // The balance is fetched again here rather than reused from render, so it reflects the
            // balance at the time of sending.
            val check = checkRecipient(type, value)
            val balance = fetchBalanceKopeks()
            // Checked in order: a failed check, an unknown recipient, sending to oneself, then a
            // known balance below the period's price; the purchase is attempted only when none of
            // these applies.
            val refusal = when {
                check == null -> "Не удалось проверить получателя"
                !check.found -> "Получатель не найден"
                check.isSelf -> "Себе подарок не отправить"
                balance != null && balance < p.second -> "Недостаточно средств: нужно ${BonusUi.rubles(p.second)}"
                else -> null
            }
            val result = if (refusal == null) createGiftPurchase(t, p, type, value) else null
            button.isEnabled = true
            // A refusal wins over the result; on success the status is cleared just before the
            // screen is replaced.
            status.text = refusal ?: if (result?.success == true) "" else "Не удалось оформить подарок"
            // After a refusal or a failed purchase the form stays filled in for another try.
            if (result?.success != true) return@launch
            root.removeAllViews()
            UiComponents.addIconMessage(this@FastConnectGiftActivity, root, "Подарок отправлен",
                "${check?.displayName ?: value} получит ${t.name} на ${p.first} дн.", R.drawable.ic_gift)
            result.giftCode?.let { code ->
                UiComponents.addClickableRow(this@FastConnectGiftActivity, root, "🎫", code, "код подарка · нажмите, чтобы скопировать") {}
                    .setOnClickListener { v -> copyGiftCode(this@FastConnectGiftActivity, code, v) }
            }
        }
    }

    companion object {
        /**
         * A loose e-mail shape: one @, no whitespace, and a dot somewhere after the @.
         */
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

        /** Picks the [index]-th (tariff, period) and marks its row. */
        @JvmStatic
        fun selectPeriod(act: FastConnectGiftActivity, index: Int, view: View) {
            // An index out of range changes nothing.
            val (t, p) = act.options.getOrNull(index) ?: return
            act.tier = t
            act.period = p
            // The tapped row becomes selected and fully opaque, and all the others are dimmed to
            // 0.55; rows are matched to the tapped view by identity.
            act.periodRows.forEach { it.isSelected = it === view; it.alpha = if (it === view) 1f else 0.55f }
        }

        @JvmStatic
        fun copyGiftCode(act: FastConnectGiftActivity, code: String, view: View) = BonusUi.copy(act, code, "Код подарка скопирован")
    }
}
