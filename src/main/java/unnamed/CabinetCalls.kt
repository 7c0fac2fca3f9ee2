/*
 * Two coroutine helpers for the account screens. Each launches on the receiver scope, runs
 * CabinetApi calls on the IO dispatcher and comes back to the scope's context to touch the UI.
 * purchaseSubscription pays for a plan, may enable auto-renew, and then either opens the returned
 * link or starts the success screen. registerAccount creates an account and writes follow-up state
 * into LoginActivity fields. Both turn ApiException codes and bodies into user messages and treat
 * any other exception as a generic failure.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewParent
import android.widget.EditText
import android.widget.Toast
import com.belvetec.ang.R
import com.belvetec.ang.cabinet.CabinetApi
import com.belvetec.ang.cabinet.FastConnectSuccessActivity
import com.belvetec.ang.cabinet.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.LinkedHashMap
import kotlin.coroutines.CoroutineContext

/**
 * Pays for a plan from the account balance. When the card's auto-renew box is
 * ticked, auto-renew is enabled as well; if that returns a link it is opened,
 * otherwise the success screen is shown.
 */
fun CoroutineScope.purchaseSubscription(
    from: PlanCard?,
    ctx: Context,
    api: CabinetApi,
    gatewayId: String,
    params: Map<String, Any?>,
    onSuccess: () -> Unit
) {
    launch {
        try {
            // params must hold tariff_id and period_days as Numbers; a missing or non-numeric
            // value throws a cast exception, which reaches the generic Exception handler, while a
            // missing period_id is passed as null.
            withContext(Dispatchers.IO) { api.purchaseTariffWithPeriod((params["tariff_id"] as Number).toInt(), (params["period_days"] as Number).toInt(), (params["period_id"] as? Number)?.toInt()) }

            // Auto-renew is only tried when a card is given and its box is ticked; with from null
            // the flow goes straight to the success screen.
            if (from != null && from.checkbox.isChecked) {
                val url = withContext(Dispatchers.IO) { api.enableAutopay(from.consentVersion, from.tariffId)["confirmation_url"] as? String }
                // A non-blank link replaces the success screen: onSuccess runs and the coroutine
                // returns even when no app could open the link.
                if (url != null && !url.isBlank()) {
                    try {
                        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Throwable) {
                        // no app could open the link
                    }
                    onSuccess()
                    return@launch
                }
                // The plan is already paid here, so after the warning the flow falls through to
                // the success screen.
                Toast.makeText(
                    ctx,
                    "Подписка оплачена. Автопродление не удалось подключить — " +
                        "попробуйте в разделе «Баланс».",
                    Toast.LENGTH_LONG
                ).show()
            }

            ctx.startActivity(
                Intent(ctx, FastConnectSuccessActivity::class.java)
                    .putExtra("title", "Тариф активен")
                    .putExtra(
                        "text",
                        "Подписка оплачена с баланса — чек в истории операций."
                    )
                    .putExtra("button", "Подключиться")
                    .putExtra("go_home", true)
            )
            onSuccess()
        } catch (e: ApiException) {
            // This handler sits before the generic Exception handler, which would otherwise catch
            // ApiException as well.
            val code = e.code
            // Codes 400 and 402 get fixed texts; any other code shows at most the first 100
            // characters of the response body.
            Toast.makeText(
                ctx,
                when (code) {
                    400 -> "Недоступно"
                    402 -> "Недостаточно средств"
                    else -> "Ошибка: " + e.body.take(100)
                },
                Toast.LENGTH_LONG
            ).show()
        } catch (e: Exception) {
            Toast.makeText(ctx, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}

/**
 * Registers a new account and, on success, remembers the credentials and promo
 * code for the following login. Server errors are shown next to the form.
 */
fun CoroutineScope.registerAccount(
    refCode: String,
    activity: LoginActivity,
    email: String,
    password: String,
    promo: String,
    name: String
) {
    launch {
        try {
            // A blank referral code is sent as null.
            val ref = if (refCode.isBlank()) null else refCode
            withContext(Dispatchers.IO) { activity.api.emailRegister(name, email, password, ref) }

            // These fields carry state into the following login; every path below also hides
            // loading and resets submitting.
            activity.pendingLogin = Pair(email, password)
            activity.refCodeWasEmpty = refCode.isBlank()
            activity.clearStoredReferralCode()
            activity.pendingPromo = if (promo.isBlank()) null else promo
            activity.hideLoading()
            activity.submitting = false
            activity.showAccountCreated(email)
        } catch (e: ApiException) {
            val code = e.code
            val body = e.body
            activity.hideLoading()
            activity.submitting = false
            // 409 always counts as a taken email, 400 or 422 only when the body mentions "exist",
            // and any code counts when the body contains either of the other two words.
            if (code == 409 ||
                (listOf(400, 422).contains(code) && body.contains("exist", ignoreCase = true)) ||
                body.contains("занят", ignoreCase = true) ||
                body.contains("registered", ignoreCase = true)
            ) {
                activity.showEmailTakenSheet(email)
            } else {
                // The message is the JSON "detail" field when the body parses and that field is
                // non-blank, otherwise null; for example, a detail of "Disposable email" is
                // replaced by the disposable-address text below.
                var message = runCatching {
                    JSONObject(body).optString("detail").takeUnless { it.isBlank() }
                }.getOrNull()
                if (message != null && message.contains("Disposable", ignoreCase = true)) {
                    message = "Одноразовые почты не подходят — укажите обычный адрес"
                } else if (message == null) {
                    message = when {
                        code == 429 -> "Слишком много попыток, попробуйте позже"
                        listOf(400, 422).contains(code) -> "Проверьте корректность данных"
                        else -> "Ошибка: $body"
                    }
                }
                // The error is attached to the email field's parent, and field is null when that
                // parent is not a View.
                val parent: ViewParent? = activity.findViewById<EditText>(R.id.reg_email).parent
                val field = parent as? View
                activity.highlightErrors(listOf(Pair(field, message)))
            }
        } catch (e: Exception) {
            // Any non-API failure, including a cast or parse error, is reported as a lost
            // connection.
            activity.hideLoading()
            activity.submitting = false
            activity.toast("Нет связи с сервером — проверьте интернет и попробуйте снова")
        }
    }
}
