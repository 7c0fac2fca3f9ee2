/*
 * Runs one of two login steps on a LoginActivity, chosen by kind. With kind 0 it tries
 * BootstrapVpn nodes with payload. On success it marks the activity as using bootstrap and opens
 * the Telegram deeplink with polling; on failure it cleans up and shows a toast. Any other kind
 * does one authorization-status request on the IO dispatcher. It then either finishes login or
 * schedules itself again through the activity's pollHandler and pollRunnable.
 */
package unnamed

import android.os.Handler

import com.belvetec.ang.cabinet.CabinetApi
import com.belvetec.ang.cabinet.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// kind 0 — вход через bootstrap-ноду; kind 1 — один шаг опроса статуса авторизации.
class LoginFlowJob(private val activity: LoginActivity, private val payload: String, private val kind: Int) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = run()
    private suspend fun run(): Any? {
        if (kind == 0) {
            activity.log("connectViaBootstrap: старт перебора нод")
            val ok = BootstrapVpn.connectViaBootstrap(activity, payload)
            activity.log("connectViaBootstrap → " + if (ok) "ПОДКЛЮЧЕНО, Telegram живой" else "ни одна нода не подошла")
            if (ok) {
                activity.usedBootstrap = true
                activity.showLoading("Сервер подключён — открываем Telegram…")
                activity.openTelegramDeeplinkAndPoll()
            } else {
                BootstrapVpn.cleanup(activity)
                activity.hideLoading()
                activity.toast("Не удалось подключиться для входа. Попробуйте позже или войдите по почте.")
            }
            // Returning here keeps the kind-0 path from falling through into the status request
            // below.
            return kotlin.Unit
        }
        try {
            // A null result from AuthStatusRequest means no session yet, which leads to the
            // 2-second retry below.
            val session = withContext(
                Dispatchers.IO,
                AuthStatusRequest(activity, payload, null, 1)
            ) as kotlin.collections.Map<*, *>?
            if (session != null) {
                activity.api.handleAuthResponse(session)
                activity.hideLoading()
                activity.postLoginContinue(session)
                return kotlin.Unit
            }
            // Ответа ещё нет — повторный опрос через 2 с.
            activity.pollHandler?.postDelayed(activity.pollRunnable!!, 2000L)
        } catch (e: ApiException) {
            activity.hideLoading()
            // 410 — код входа просрочен.
            activity.toast(
                if (e.code == 410) "Время авторизации истекло" else "Ошибка: ${e.detail}"
            )
        } catch (e: Exception) {
            // Прочие ошибки — повторный опрос через 3 с.
            activity.pollHandler?.postDelayed(activity.pollRunnable!!, 3000L)
        }
        return kotlin.Unit
    }
}
