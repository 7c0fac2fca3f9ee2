/*
 * Performs one VPN action chosen by mode and returns the action wrapped by runCatching, so a
 * failure comes back as a failed Result instead of propagating. Modes 0 and 2 both stop the
 * service, mode 1 starts it, and mode 3 shows a long toast. Any other value runs both network
 * tuning steps.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.belvetec.ang.handler.V2RayServiceManager
import kotlinx.coroutines.CoroutineScope

internal class VpnControlCoroutine(
    private val mode: Int,
    private val scope: CoroutineScope,
    private val context: Context
) {
    fun run(): Any? {
            return when (mode) {
                // 0: остановка VPN
                0 -> {
                        runCatching { V2RayServiceManager.stopVService(context) }
                    }

                // 1: запуск VPN
                1 -> {
                        runCatching { V2RayServiceManager.startVService(context) }
                    }

                // 2: остановка VPN
                2 -> {
                        runCatching { V2RayServiceManager.stopVService(context) }
                    }

                // 3: все серверы недоступны — показываем тост
                3 -> {
                        runCatching {
                                NetTuner.showToast(
                                    context,
                                    "Все серверы недоступны. Попробуем через минуту…",
                                    isLongDuration = true
                                )
                            }
                    }

                // иначе: применяем тюнинг сети, ошибки только логируем
                else -> {
                        // Each tuning step is wrapped on its own, so a failure in fragment tuning
                        // does not stop server tuning. Failures are only logged with their
                        // message.
                        runCatching { NetTuner.tuneFragment(context) }.onFailure {
                                Log.w("FastConnect", "[NetTuner] фрагментация: ${it.message}")
                            }
                        runCatching { NetTuner.tuneServers(context) }.onFailure {
                                Log.w("FastConnect", "[NetTuner] рейтинг: ${it.message}")
                            }
                        // This branch returns Unit rather than a Result, unlike the other modes.
                        Unit
                    }
            }
        }
}
