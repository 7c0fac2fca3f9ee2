package unnamed

import android.content.Intent
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belvetec.ang.R
import com.belvetec.ang.cabinet.CabinetApi
import com.belvetec.ang.cabinet.FastConnectTopupActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The sheet shown when the balance is short of a purchase: it offers to top up the missing amount
 * (at least the smallest amount a payment method takes, in whole roubles). Agreeing saves the
 * purchase as pending, so it goes through once the top-up arrives, and opens the top-up screen
 * with that amount.
 */
class PaymentTopUpSheet(
    private val context: AppCompatActivity,
    private val missingKopeks: Int,
    private val api: CabinetApi,
    private val title: String,
    private val kind: String,
    private val priceKopeks: Int,
    private val params: Map<String, Any?>,
) {

    suspend fun run() {
        // Without the methods' limits the missing amount itself is offered.
        val minKopeks = withContext(Dispatchers.IO) {
            runCatching { api.getPaymentMethods().mapNotNull { (it["min_amount_kopeks"] as? Number)?.toInt() }.minOrNull() }.getOrNull()
        } ?: 0
        val rub = (maxOf(missingKopeks, minKopeks) + 99) / 100
        val dp = context.resources.displayMetrics.density
        val dialog = BottomSheetDialog(context)
        val sheet = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(context.getColor(R.color.fc_surface))
            setPadding((20 * dp).toInt(), (18 * dp).toInt(), (20 * dp).toInt(), (24 * dp).toInt())
        }
        fun line(text: String, size: Float, color: Int) = TextView(context).apply {
            this.text = text
            textSize = size
            setTextColor(context.getColor(color))
            setPadding(0, 0, 0, (10 * dp).toInt())
            sheet.addView(this)
        }
        line("Недостаточно средств", 17f, R.color.fc_text).setTypeface(null, Typeface.BOLD)
        line("$title — ${priceKopeks / 100} ₽. Не хватает ${(missingKopeks + 99) / 100} ₽: пополните баланс, " +
            "и покупка завершится сама после зачисления.", 13.5f, R.color.fc_text_dim)
        line("Пополнить на $rub ₽", 15f, R.color.fc_on_accent).apply {
            gravity = Gravity.CENTER
            setTypeface(null, Typeface.BOLD)
            setBackgroundResource(R.drawable.fc_bg_button)
            setPadding((14 * dp).toInt(), (14 * dp).toInt(), (14 * dp).toInt(), (14 * dp).toInt())
            setOnClickListener {
                PendingPurchaseManager(context).save(kind, priceKopeks, params)
                dialog.dismiss()
                context.startActivity(Intent(context, FastConnectTopupActivity::class.java).putExtra("amount", rub))
            }
        }
        line("Отмена", 14f, R.color.fc_text_mute).apply {
            gravity = Gravity.CENTER
            setPadding(0, (14 * dp).toInt(), 0, 0)
            setOnClickListener { dialog.dismiss() }
        }
        dialog.setContentView(sheet)
        dialog.show()
    }
}
