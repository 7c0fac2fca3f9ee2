/*
 * Runs a top-up screen: onCreate builds the amount controls via setupTopup and passes the toggle
 * it returns to loadAutopay. loadAutopay fetches subscription info and autopay status off the main
 * thread to set that toggle and the autopay note. Static companion helpers route preset, step and
 * payment-result events to instance methods. The toggle listener is attached only after loading,
 * so the state read from the server is not sent back.
 */
package com.belvetec.ang.cabinet

import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FastConnectTopupActivity : FontScaleBaseActivity() {
    /**
     * Must be assigned before onCreate; otherwise the load fails inside the try and the toggle
     * keeps its markup state.
     */
    lateinit var api: CabinetApi
    /** The amount to pay, in whole roubles; the rest of the screen is in FastConnectTopupScreen.kt. */
    var payingAmount = 0

    override fun onCreate(savedInstanceState: android.os.Bundle?) { super.onCreate(savedInstanceState); loadAutopay(setupTopup()) }

    companion object {
        @JvmStatic fun onPresetClick(act: FastConnectTopupActivity, rub: Int) = act.pickAmount(rub)
        /**
         * Steps are relative: with payingAmount 300 and step 100 this picks 400.
         */
        @JvmStatic fun onStepClick(act: FastConnectTopupActivity, step: Int) = act.pickAmount(act.payingAmount + step)
        @JvmStatic fun handleActivityResult(act: FastConnectTopupActivity, result: androidx.activity.result.ActivityResult) = act.onPaymentReturned(result)
    }

    private fun loadAutopay(sw: FcToggle) {
        lifecycleScope.launch {
            try {
                val info = withContext(Dispatchers.IO) { api.getSubscriptionInfo() }
                val subMap = info["subscription"] as? Map<*, *>
                // The nested subscription flag wins over the top-level one; if both are absent it
                // is false.
                val autoEnabled = (subMap?.get("autopay_enabled") as? Boolean)
                    ?: (info["autopay_enabled"] as? Boolean)
                    ?: false
                sw.setCheckedSilently(autoEnabled)
                val endRaw = (subMap?.get("end_date") as? String)
                    ?: (subMap?.get("expires_at") as? String)
                // Price keys are tried in order: price_kopeks, tariff_price_kopeks, then
                // tariff.price_kopeks.
                val priceKopeks = (subMap?.get("price_kopeks") as? Number)?.toLong()
                    ?: (subMap?.get("tariff_price_kopeks") as? Number)?.toLong()
                    ?: ((subMap?.get("tariff") as? Map<*, *>)?.get("price_kopeks") as? Number)?.toLong()
                // Integer division drops kopeks: 49950 gives "499 ₽". The note is null when there
                // is no end date or humanDate yields null.
                val nextNote = endRaw?.let { humanDate(it) }?.let { d ->
                    priceKopeks?.let { "следующее списание ${it / 100} ₽ · $d" }
                        ?: "следующее списание · $d"
                }
                val recurring = withContext(Dispatchers.IO) {
                    // A failed status call becomes null, so the note falls back to the
                    // subscription data.
                    runCatching { api.getAutopayStatus() }.getOrNull()
                }
                val recurringActive = recurring?.get("active") == true
                val chargeKopeks = (recurring?.get("charge_amount_kopeks") as? Number)?.toLong()
                findViewById<TextView>(R.id.fcAutopayNote)?.apply {
                    // An active recurring charge takes priority over the subscription flag.
                    text = when {
                        recurringActive && chargeKopeks != null ->
                            "подключено · ${chargeKopeks / 100} ₽ в месяц"
                        recurringActive -> "подключено"
                        autoEnabled -> nextNote ?: "автопродление без напоминаний"
                        else -> "автопродление без напоминаний"
                    }
                }
            } catch (_: Throwable) { /* keep toggle from markup */ }
            // Attached even when loading failed.
            sw.setOnCheckedChangeListener { checked ->
                lifecycleScope.launch {
                    try {
                        withContext(Dispatchers.IO) { api.updateAutopay(checked) }
                    } catch (_: Throwable) {
                        // The toggle is not reverted after a failed save.
                        Toast.makeText(this@FastConnectTopupActivity, "Не удалось сохранить", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
