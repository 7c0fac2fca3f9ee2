/*
 * Compares the balance with a price and then either shows a confirmation dialog or launches a
 * top-up sheet for the shortfall. For 30-day tariffs, the dialog can carry an autopay checkbox.
 * run is the entry point. autopayOffer turns the API's autopay status map into that checkbox
 * block, and it returns null when a required field is missing. On confirm, the offer is handed to
 * applyWithBalance together with the kind and params.
 */
package unnamed

import android.app.AlertDialog
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.cabinet.CabinetApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Purchase flow:
 * 1. Check balance
 * 2. If insufficient balance -> top-up sheet
 * 3. If sufficient balance -> confirmation dialog
 */
class PurchaseFlow(
    private val api: CabinetApi,
    private val context: AppCompatActivity,
    private val title: String,
    private val message: String,
    private val priceKopeks: Int,
    private val kind: String,
    private val params: Map<String, Any?>,
    private val onSuccess: () -> Unit,
) {

    suspend fun run() {
        // Falls back to the locally known balance when a fresh one is unavailable
        val balance = withContext(Dispatchers.IO) {
            runCatching { api.refreshBalanceKopeks() }.getOrNull()
        } ?: api.getBalanceKopeks()

        // Integer division truncates. A price of 14999 kopeks shows as 149 ₽, and the remaining
        // balance in the message is truncated the same way.
        val priceRubles = priceKopeks / 100

        // An exact match is enough. A balance of 5000 against a price of 5000 opens the dialog
        // with 0 ₽ left.
        if (balance >= priceKopeks) {

            // ─── Autopay is offered only for 30-day tariffs ───
            val offer = if (kind == "tariff" && (params["period_days"] as? Number)?.toInt() == 30) {
                (params["tariff_id"] as? Number)?.toInt()?.let { tariffId ->
                    autopayOffer(tariffId)
                }
            } else null

            val dialog = AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(
                    "$message\n\nС баланса спишется $priceRubles ₽ (после: ${(balance - priceKopeks) / 100} ₽)."
                )
            // The checkbox block is added only when an offer was built. Otherwise the dialog has
            // just the title and message.
            offer?.let { dialog.setView(it.layout) }
            dialog
                .setPositiveButton("Купить за $priceRubles ₽") { _, _ ->
                    applyWithBalance(context, offer, onSuccess, api, kind, params)
                }
                .setNegativeButton("Отмена", null)
                .show()

        } else {
            val topUpApi = CabinetApi(context)
            // The sheet runs in the activity's lifecycleScope, so run returns without waiting for
            // it.
            context.lifecycleScope.launch {
                // missingKopeks is the shortfall: a price of 30000 with a balance of 12000 passes
                // 18000.
                PaymentTopUpSheet(
                    context = context,
                    missingKopeks = priceKopeks - balance,
                    api = topUpApi,
                    title = title,
                    kind = kind,
                    priceKopeks = priceKopeks,
                    params = params,
                ).run()
            }
        }
    }

    // Builds the autopay checkbox block when autopay is available and not yet active
    private suspend fun autopayOffer(tariffId: Int): AutopayOffer? {
        val status = withContext(Dispatchers.IO) { runCatching { api.getAutopayStatus(tariffId) }.getOrNull() } ?: return null
        // There is no offer unless the status says available is true and active is not true.
        if (status["available"] != true || status["active"] == true) return null
        // The charge and base amounts are required. The commission defaults to 0, and the consent
        // version may be null.
        val chargeKopeks = (status["charge_amount_kopeks"] as? Number)?.toInt() ?: return null
        val baseKopeks = (status["base_amount_kopeks"] as? Number)?.toInt() ?: return null
        val commissionPct = (status["commission_pct"] as? Number)?.toInt() ?: 0
        val consentVersion = status["consent_version"] as? String

        val density = context.resources.displayMetrics.density
        val checkBox = CheckBox(context)
        checkBox.text = "Подключить автопродление — ${chargeKopeks / 100} ₽ в месяц"
        checkBox.textSize = 15f

        val description = TextView(context)
        // The commission amount is charge minus base. A charge of 31000 with a base of 30000 shows
        // 10 ₽.
        description.text = "Из них ${baseKopeks / 100} ₽ — подписка, " +
            "${(chargeKopeks - baseKopeks) / 100} ₽ — комиссия платёжной системы ($commissionPct%), " +
            "её удерживает она, а не сервис. Отключить можно в любой момент, подписка доработает до конца " +
            "оплаченного периода. Возврат уже списанных средств не производится.\n" +
            "После оплаты откроется подтверждение привязки в приложении банка."
        description.textSize = 12f
        description.alpha = 0.7f
        // Indents the description by 32dp, converted to pixels with the screen density, so it sits
        // under the checkbox label.
        description.setPadding((32f * density).toInt(), 0, 0, 0)

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val horizontalPadding = (20f * density).toInt()
        layout.setPadding(horizontalPadding, (4f * density).toInt(), horizontalPadding, 0)
        layout.addView(checkBox)
        layout.addView(description)
        return AutopayOffer(layout, checkBox, consentVersion, tariffId)
    }
}
