/*
 * Shows the signed-in user's account screen: profile taken from the stored email, then balance,
 * subscription and device count loaded from CabinetApi, plus rows that open other screens and a
 * language picker. onCreate wires every view and listener first and calls loadData last, so the
 * network results fill views that already exist. loadData runs three requests in order on one
 * coroutine, and the subscription step stores subDeviceLimit for the devices step to fall back on.
 * Logout clears both tokens and restarts the task at LoginActivity.
 */
package com.belvetec.ang.cabinet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.regex.Pattern
import unnamed.UiComponents

// Экран аккаунта: профиль, баланс, подписка, устройства и настройки.
class FastConnectAccountActivity : FontScaleBaseActivity() {

    /**
     * Assigned in onCreate before any listener or loadData can read it; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var api: CabinetApi
    /**
     * Written by the subscription step of loadData and read by the devices step right after it; it
     * stays null if the subscription request fails or carries no limit.
     */
    private var subDeviceLimit: Int? = null

    private fun col(id: Int): Int = getColor(id)

    /**
     * Picks the Russian plural form from the last one and two digits: 1 and 21 give день, 2 to 4
     * and 22 give дня, while 11 to 14 and 5 to 20 give дней.
     */
    private fun pluralDays(n: Int): String {
        val m10 = n % 10; val m100 = n % 100
        val w = if (m10 == 1 && m100 != 11) "день"
                else if (m10 in 2..4 && (m100 < 12 || m100 > 14)) "дня"
                else "дней"
        return "$n $w"
    }

    /**
     * Turns a YYYY-MM-DD string into DD.MM.YYYY; any input that does not split into exactly three
     * dash parts is returned unchanged.
     */
    private fun formatDate(iso: String): String {
        val p = iso.split("-")
        return if (p.size == 3) "${p[2]}.${p[1]}.${p[0]}" else iso
    }

    /** Остаток дней, полоса прогресса (до 30 дней или до года) и бейдж подписки. */
    private fun applyDaysLeftUi(days: Int, isTrial: Boolean) {
        // Under 30 days the bar is measured against 30 (15 gives 0.5); from 30 up it is measured
        // against a year, capped at 365 (90 gives about 0.25, 29 gives about 0.97 and 30 about
        // 0.08).
        val fraction = if (days <= 0) 0f
                else if (days >= 30) days.coerceAtMost(365) / 365f
                else days / 30f
        // Keeps a sliver of bar visible, so 0 or negative days still draw 5 percent.
        val barFraction = fraction.coerceIn(0.05f, 1f)
        val fill = findViewById<View>(R.id.fcAccountSubBarFill)
        val value = findViewById<TextView>(R.id.fcAccountSubValue)
        value.text = "осталось " + pluralDays(days)
        // Deferred with post so the parent has been laid out; before layout its width is 0 and the
        // bar would get width 0.
        fill.post {
            val parent = fill.parent as View
            fill.layoutParams = fill.layoutParams.apply { width = (parent.width * barFraction).toInt() }
        }
        val label = findViewById<TextView>(R.id.fcAccountBadge)
        label.visibility = View.VISIBLE
        if (isTrial) {
            label.text = "● Триал · $days дн"
            label.setTextColor(col(R.color.fc_warning))
            label.setBackgroundResource(R.drawable.fc_bg_chip_pending)
        } else {
            label.text = "● подписка активна"
            label.setTextColor(col(R.color.fc_success))
            label.setBackgroundResource(R.drawable.fc_bg_chip_active)
        }
    }

    /**
     * Removes a leading run of symbol, unassigned or surrogate characters and the spaces after it;
     * if nothing is left, the original string is kept so the name is never blank.
     */
    private fun stripEmoji(s: String): String =
        Pattern.compile("^[\\p{So}\\p{Cn}\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+\\s*")
            .matcher(s).replaceAll("").trim().ifBlank { s }

    private fun loadData() {
        // Each request runs on Dispatchers.IO and returns to the main thread to touch views; the
        // three try blocks are independent, so one failure shows a dash only in its own field.
        lifecycleScope.launch {
            // Баланс.
            try {
                val balance = withContext(Dispatchers.IO) { api.getBalance() }
                // The balance arrives in kopeks; a missing or non-numeric value shows 0.00, e.g.
                // 12345 becomes 123.45, with the decimal separator taken from the default locale.
                val kopeks = (balance["balance_kopeks"] as? Number)?.toLong()
                findViewById<TextView>(R.id.fcAccountBalance).text =
                    "%.2f".format(if (kopeks != null) kopeks / 100.0 else 0.0)
            } catch (_: Exception) {
                findViewById<TextView>(R.id.fcAccountBalance).text = "—"
            }
            // Подписка + лимит устройств.
            try {
                val subInfo = withContext(Dispatchers.IO) { api.getSubscriptionInfo() }
                val sub = subInfo["subscription"] as? Map<*, *>
                // Looks for the limit on the subscription, then on its tariff, then at the top
                // level of the response, taking the first numeric value found.
                subDeviceLimit = (sub?.get("device_limit") as? Number)?.toInt()
                    ?: ((sub?.get("tariff") as? Map<*, *>)?.get("device_limit") as? Number)?.toInt()
                    ?: (subInfo["device_limit"] as? Number)?.toInt()
                val badge = findViewById<TextView>(R.id.fcAccountBadge)
                if (sub != null) {
                    val daysLeft = (sub["days_left"] as? Number)?.toInt() ?: 0
                    val tariffName = sub["tariff_name"] as? String
                        ?: (sub["tariff"] as? Map<*, *>)?.get("name") as? String
                        ?: "Подписка"
                    // A missing or non-boolean is_trial counts as not a trial.
                    val isTrial = sub["is_trial"] as? Boolean == true
                    findViewById<TextView>(R.id.fcAccountSubName).text = stripEmoji(tariffName)
                    applyDaysLeftUi(daysLeft, isTrial)
                    // end_date is preferred over expires_at; take(10) keeps only the date part of
                    // a timestamp before formatDate reorders it.
                    val expires = sub["end_date"] as? String ?: sub["expires_at"] as? String
                    findViewById<TextView>(R.id.fcAccountSubMeta).text =
                        if (expires != null) "до " + formatDate(expires.take(10)) else ""
                } else {
                    findViewById<TextView>(R.id.fcAccountSubName).text = "Нет подписки"
                    findViewById<TextView>(R.id.fcAccountSubValue).text = "оформите тариф"
                    badge.text = "● не активна"
                    badge.setTextColor(col(R.color.fc_danger))
                    badge.setBackgroundResource(R.drawable.fc_bg_chip_expired)
                }
            } catch (_: Exception) {
                findViewById<TextView>(R.id.fcAccountSubValue).text = "—"
            }
            // Устройства «активно / лимит».
            try {
                val devResp = withContext(Dispatchers.IO) { api.getDevices() }
                val devices = devResp["devices"] as? List<*>
                // The devices response's own limit wins; otherwise the subscription's limit,
                // otherwise 0, which hides the slash and shows only the count.
                val limit = (devResp["device_limit"] as? Number)?.toInt()
                    ?: subDeviceLimit ?: 0
                val used = devices?.size ?: 0
                val tv = findViewById<TextView>(R.id.fcAccountDevices)
                tv.text = if (limit > 0) "$used / $limit" else "$used"
                // Error color only when more devices are used than allowed: limit 3 with 4 used
                // matches 1 until 4, while 3 of 3 does not.
                tv.setTextColor(col(if (limit in 1 until used) R.color.fc_error
                else R.color.fc_ag_fg))
            } catch (_: Exception) {
                findViewById<TextView>(R.id.fcAccountDevices).text = "—"
            }
        }
    }

    /**
     * Confirming drops both tokens and starts LoginActivity with CLEAR_TASK and NEW_TASK, so this
     * screen and everything behind it leave the back stack.
     */
    private fun confirmLogout() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.fc_account_logout_confirm))
            .setPositiveButton(getString(R.string.fc_account_logout)) { _, _ ->
                api.accessToken = null
                api.refreshToken = null
                startActivity(
                    Intent(this, LoginActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                finish()
            }
            .setNegativeButton(getString(R.string.global_cancel), null)
            .show()
    }

    private fun currentLangLabel(): String {
        // toLanguageTags lists the app-specific locales; when none are set it is empty and the
        // label falls to the system choice.
        val tag = AppCompatDelegate.getApplicationLocales().toLanguageTags()
        return when {
            tag.startsWith("ru") -> "Русский"
            tag.startsWith("en") -> "English"
            else -> "Системный"
        }
    }

    /**
     * Option index maps to a tag: 1 ru, 2 en, anything else an empty tag, which yields an empty
     * locale list and so follows the system language.
     */
    private fun showLangPicker() {
        val options = listOf("Системный", "Русский", "English")
        UiComponents.showOptionsSheet(this, "Язык", options) { i ->
            val tag = when (i) { 1 -> "ru"; 2 -> "en"; else -> "" }
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Failures while coloring the system bars are swallowed so they cannot stop the screen
        // from opening.
        try {
            window.statusBarColor = col(R.color.fc_ag_bg)
            window.navigationBarColor = col(R.color.fc_ag_bg)
        } catch (_: Throwable) {}
        // Must run before any findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_fc_account)
        api = CabinetApi(this)
        ScreenChrome.setup(this)
        ScreenChrome.selectTab(this, "more")

        // Функциональные ряды → окна.
        findViewById<View>(R.id.fcAccountRowSavedCards).setOnClickListener {
            startActivity(Intent(this, FastConnectSavedCardsActivity::class.java))
        }
        findViewById<View>(R.id.fcAccountRowDevices).setOnClickListener {
            startActivity(Intent(this, FastConnectDevicesActivity::class.java))
        }
        findViewById<View>(R.id.fcAccountRowTariff).setOnClickListener {
            startActivity(Intent(this, FastConnectTariffsActivity::class.java))
        }
        findViewById<View>(R.id.fcAccountRowTopup).setOnClickListener {
            startActivity(Intent(this, FastConnectTopupActivity::class.java))
        }

        // Назад; меню скрыто.
        findViewById<View>(R.id.fcAccountBack).setOnClickListener { finish() }
        findViewById<View>(R.id.fcAccountMenu).visibility = View.GONE

        // Профиль.
        val email = api.email ?: ""
        // The local part of the email becomes the display name: abc@host shows Abc and avatar AB;
        // an empty email shows Профиль and avatar ПР.
        val username = email.substringBefore("@").ifBlank { "Профиль" }
        findViewById<TextView>(R.id.fcAccountName).text =
            username.replaceFirstChar { it.uppercase() }
        findViewById<TextView>(R.id.fcAccountEmail).text = email
        findViewById<TextView>(R.id.fcAccountAvatar).text =
            username.take(2).uppercase().ifBlank { "?" }

        // Админка (только для администраторов).
        if (api.isAdmin) {
            findViewById<View>(R.id.fcAccountAdminSection).visibility = View.VISIBLE
            findViewById<View>(R.id.fcAccountRowAdmin).run {
                visibility = View.VISIBLE
                setOnClickListener {
                    startActivity(Intent(this@FastConnectAccountActivity, AdminHubActivity::class.java))
                }
            }
        }

        // Выйти.
        findViewById<View>(R.id.fcAccountLogout).setOnClickListener { confirmLogout() }

        // Кликабельные ряды, добавляемые программно.
        val rowsGroup = findViewById<LinearLayout>(R.id.fcAccountRowsGroup)
        // Вход и безопасность.
        UiComponents.addClickableRow(this, rowsGroup, null,
            "Почта", value = email.ifBlank { "подтвердите почту" }) {
            startActivity(Intent(this, FastConnectSupportActivity::class.java))
        }
        UiComponents.addClickableRow(this, rowsGroup, null,
            "Пароль", value = "Сменить пароль для входа") {
            startActivity(Intent(this, FastConnectPasswordActivity::class.java))
        }
        UiComponents.addClickableRow(this, rowsGroup, null,
            "Способы входа", value = "Почта и Telegram — чем войти в аккаунт") {
            startActivity(Intent(this, FastConnectLoginsActivity::class.java))
        }
        // Подписка и платежи.
        UiComponents.addClickableRow(this, rowsGroup, null,
            "Способы оплаты", value = "Карты · СБП · крипта") {
            startActivity(Intent(this, FastConnectSavedCardsActivity::class.java))
        }
        UiComponents.addClickableRow(this, rowsGroup, null,
            "История платежей", value = "Чеки и операции") {
            startActivity(Intent(this, FastConnectTransactionsActivity::class.java))
        }
        UiComponents.addClickableRow(this, rowsGroup, null,
            "Подарить подписку", value = "Оформить в подарок") {
            startActivity(Intent(this, FastConnectGiftActivity::class.java))
        }
        UiComponents.addClickableRow(this, rowsGroup, null,
            "Промокоды и приглашения", value = "Коды и рефералы · 20%") {
            startActivity(Intent(this, FastConnectPromoActivity::class.java))
        }
        // Язык.
        UiComponents.addClickableRow(this, rowsGroup, null,
            "Язык", value = currentLangLabel()) { showLangPicker() }

        // Called last so every view it fills and the api field are already set up.
        loadData()
    }

    /**
     * handleSelection returns whatever FastConnectSettingsActivity.applyLangChoice returns for the
     * choice, null included.
     */
    companion object {
        /** The language picker's choice (0 system, 1 Russian, 2 English), as SwitchFunction 9 passes it. */
        @JvmStatic
        fun handleSelection(choice: Int?): Any = FastConnectSettingsActivity.applyLangChoice(choice)
    }
}
