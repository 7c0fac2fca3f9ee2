package com.belvetec.ang.cabinet

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.core.graphics.ColorUtils
import unnamed.FontLoader
import unnamed.UiComponents

/**
 * "Промокоды и приглашения": enter a promo code, the codes already used, the user's invite code and
 * link, the friend who invited the user, and the bonus rows (wheel, contests, the bonuses hub).
 */
class FastConnectPromoActivity : FontScaleBaseActivity() {

    lateinit var api: CabinetApi

    /** The user's own referral code, once the invite block has loaded. */
    var referralCode: String? = null
    private lateinit var codesBox: LinearLayout

    fun col(id: Int): Int = getColor(id)
    fun tint(id: Int, alpha: Int): Int = ColorUtils.setAlphaComponent(col(id), alpha)
    fun d(i: Int): Int = (i * resources.displayMetrics.density).toInt()
    fun body(): Typeface = FontLoader.load(R.font.manrope_medium, this)
    fun mono(): Typeface = FontLoader.load(R.font.montserrat_medium, this)
    fun fmtDate(iso: String): String? = BonusUi.date(iso)

    /** 1 попытка, 3 попытки, 5 попыток (by the last two digits). */
    fun pluralTries(n: Int): String {
        val m10 = n % 10; val m100 = n % 100
        val w = if (m10 == 1 && m100 != 11) "попытка" else if (m10 in 2..4 && m100 !in 12..14) "попытки" else "попыток"
        return "$n $w"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try { window.statusBarColor = col(R.color.fc_bg); window.navigationBarColor = col(R.color.fc_bg) } catch (_: Throwable) {}
        setContentView(R.layout.activity_cab_simple)
        api = CabinetApi(this)
        findViewById<TextView>(R.id.tvSimpleTitle).text = "Промокоды и приглашения"
        findViewById<View>(R.id.btnSimpleBack).setOnClickListener { finish() }
        val root = findViewById<LinearLayout>(R.id.simpleRoot)

        UiComponents.addSectionHeader(this, root, "ПРОМОКОД")
        val codeInput = BonusUi.input(this, "введите промокод").apply { filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(32)) }
        root.addView(codeInput)
        root.addView(BonusUi.button(this, "Применить").apply { setOnClickListener { v -> onApplyButtonClick(this@FastConnectPromoActivity, codeInput, v) } })
        UiComponents.addSectionHeader(this, root, "МОИ КОДЫ")
        codesBox = column().also { root.addView(it) }
        UiComponents.addSectionHeader(this, root, "ПРИГЛАСИТЬ ДРУГА")
        val referralBox = column().also { root.addView(it) }
        UiComponents.addSectionHeader(this, root, "КОД ДРУГА")
        val referrerBox = column().also { root.addView(it) }
        UiComponents.addSectionHeader(this, root, "БОНУСЫ")
        val wheelRow = UiComponents.addClickableRow(this, root, "🎡", "Колесо удачи", "Один спин в день — бесплатно") {
            startActivity(Intent(this, FastConnectWheelActivity::class.java))
        }
        val contestsRow = UiComponents.addClickableRow(this, root, "🎯", "Конкурсы", "Активные и завершённые") {
            startActivity(Intent(this, FastConnectContestsActivity::class.java))
        }
        UiComponents.addClickableRow(this, root, "🎁", "Все бонусы", "Промо-предложения и полученные подарки") {
            startActivity(Intent(this, FastConnectBonusesActivity::class.java))
        }

        lifecycleScope.launch {
            loadMyCodes(codesBox)
            showReferral(referralBox)
            ReferrerBlockLoader(referrerBox, this@FastConnectPromoActivity).load()
            loadBonusSubtitles(contestsRow, wheelRow)
        }
    }

    private fun column() = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }

    /** The user's invite code (a tap copies it) and a row that shares the invite link. */
    private suspend fun showReferral(box: LinearLayout) {
        val info = withContext(Dispatchers.IO) { runCatching { api.getReferralInfo() }.getOrNull() }
        val code = info?.get("referral_code") as? String
        if (code == null) { UiComponents.addErrorText(this, box, "Не удалось загрузить приглашения"); return }
        referralCode = code
        val invited = (info["invited_count"] as? Number)?.toInt() ?: 0
        val percent = (info["commission_percent"] as? Number)?.toInt()
        UiComponents.addClickableRow(this, box, "🎫", code, "ваш код · нажмите, чтобы скопировать") {}
            .setOnClickListener { v -> `FastConnectPromoActivity$loadReferral$1`.onReferralClick(this, v) }
        val link = info["referral_link"] as? String ?: return
        val sub = "приглашено: $invited" + (percent?.let { " · $it% с их оплат" } ?: "")
        UiComponents.addClickableRow(this, box, "🔗", "Поделиться ссылкой", sub) {}
            .setOnClickListener { v -> `FastConnectPromoActivity$loadReferral$1`.onShareClick(this, link, v) }
    }

    companion object {
        /** Sends the typed promo code; on success the list of used codes is reloaded. */
        @JvmStatic
        fun onApplyButtonClick(act: FastConnectPromoActivity, input: EditText, view: View) {
            val code = input.text?.toString()?.trim()?.uppercase().orEmpty()
            if (code.isEmpty()) { Toast.makeText(act, "Введите промокод", Toast.LENGTH_SHORT).show(); return }
            view.isEnabled = false
            act.lifecycleScope.launch {
                try {
                    withContext(Dispatchers.IO) { act.api.applyPromocode(code) }
                    input.setText("")
                    Toast.makeText(act, "Промокод $code применён", Toast.LENGTH_SHORT).show()
                    act.codesBox.removeAllViews()
                    act.loadMyCodes(act.codesBox)
                } catch (e: Exception) {
                    Toast.makeText(act, "Промокод не принят: ${BonusUi.error(e)}", Toast.LENGTH_LONG).show()
                } finally {
                    view.isEnabled = true
                }
            }
        }
    }
}
