package unnamed

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.cabinet.CabinetApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pays a confirmed purchase from the balance: a tariff through purchaseSubscription (which also
 * enables autopay when the box of [offer] is ticked), a renewal or extra devices by their own calls.
 */
fun applyWithBalance(
    context: AppCompatActivity,
    offer: AutopayOffer?,
    onSuccess: () -> Unit,
    api: CabinetApi,
    kind: String,
    params: Map<String, Any?>,
) {
    if (kind == "tariff") {
        context.lifecycleScope.purchaseSubscription(offer, context, api, "balance", params, onSuccess)
        return
    }
    context.lifecycleScope.launch {
        try {
            withContext(Dispatchers.IO) {
                if (kind == "renewal") {
                    api.renewSubscription((params["period_days"] as Number).toInt(), (params["subscription_id"] as? Number)?.toInt())
                } else {
                    api.purchaseDevices((params["devices"] as? Number)?.toInt() ?: 1)
                }
            }
            Toast.makeText(context, if (kind == "renewal") "Подписка продлена" else "Устройство докуплено", Toast.LENGTH_SHORT).show()
            onSuccess()
        } catch (e: ApiException) {
            Toast.makeText(context, if (e.code == 402) "Недостаточно средств" else "Ошибка: ${e.detail}", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(context, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
