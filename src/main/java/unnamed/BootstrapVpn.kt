/*
 * Tries a pool of temporary servers, imported from a Base64 config, until one passes the
 * socksProbe check on the local SOCKS port. connectViaBootstrap decodes the config and imports it
 * under the subscription id "fc_bootstrap". It then orders the nodes by remark and, for each node
 * in turn, starts the VPN service and probes it. cleanup stops the service and deletes those
 * servers. Both methods share bootstrapServers and a stored active flag with a timestamp, and
 * isBootstrapActive treats the flag as false once the timestamp is three minutes old. cleanup
 * removes by guid only the servers recorded by an earlier connectViaBootstrap in the same process.
 */
package unnamed

import android.content.Context
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import com.belvetec.ang.AppConfig
import com.belvetec.ang.handler.AngConfigManager
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.SettingsManager
import com.belvetec.ang.handler.V2RayServiceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object BootstrapVpn {

    // Список серверов, добавленных в текущей сессии bootstrap-VPN.
    private var bootstrapServers: List<String> = emptyList()

    // Флаг активной bootstrap-сессии считается актуальным не дольше 3 минут с момента последнего
    // setBootstrapActive(true) или продления метки времени в цикле connectViaBootstrap.
    private const val BOOTSTRAP_ACTIVE_STALE_MS = 180_000L

    // Предпочтительный порядок перебора нод по названию.
    private val remarkList = listOf(
        "германия 2",
        "германия",
        "казахстан",
        "польша",
        "россия бс",
        "германия бс"
    )

    /**
     * Both conditions must hold, and any exception from the storage reads yields false. Example:
     * the flag is true but the timestamp is 200000 ms old, which exceeds 180000, so the result is
     * false. A missing timestamp defaults to 0, which makes the age huge and the result false.
     */
    fun isBootstrapActive(): Boolean {
        return runCatching {
            MmkvManager.decodeSettingsBool("fc_bootstrap_active") &&
                (System.currentTimeMillis() - MmkvManager.decodeSettingsLong("fc_bootstrap_active_ts", 0L)) < BOOTSTRAP_ACTIVE_STALE_MS
        }.getOrDefault(false)
    }

    fun logError(message: String) {
        Log.e("FC_Bootstrap", message)
    }

    /**
     * Only setting true refreshes the timestamp. Clearing leaves the old timestamp, which does not
     * matter because the flag itself is then false. Storage failures are swallowed.
     */
    private fun setBootstrapActive(value: Boolean) {
        runCatching {
            MmkvManager.encodeSettings("fc_bootstrap_active", value)
            if (value) MmkvManager.encodeSettings("fc_bootstrap_active_ts", System.currentTimeMillis())
        }
    }

    suspend fun cleanup(context: android.content.Context) {
        logError("cleanup: отключаем bootstrap-VPN и удаляем его серверы (${bootstrapServers.size})")

        // The flag is cleared before the service stops, so isBootstrapActive reports false at
        // once.
        setBootstrapActive(false)
        withContext(Dispatchers.Main) { V2RayServiceManager.stopVService(context) }

        // Пауза после остановки сервиса, затем удаляем временные серверы из MMKV.
        delay(800)
        // Servers are removed by guid and then by subscription id. A failure in either step is
        // ignored, so the other step still runs.
        for (guid in bootstrapServers) runCatching { MmkvManager.removeServer(guid) }
        runCatching { MmkvManager.removeServerViaSubid("fc_bootstrap") }
        bootstrapServers = emptyList()
    }

    suspend fun connectViaBootstrap(context: android.content.Context, configB64: String): Boolean {
        logError("connectViaBootstrap ВХОД: configB64 len=${configB64.length}")
        // Флаг ставится сразу; сбрасывается при неудаче или в cleanup().
        setBootstrapActive(true)

        // Any decode failure, including malformed Base64, clears the flag and returns false.
        val configJson = try {
            String(Base64.decode(configB64.trim(), Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: Exception) {
            logError("base64 decode FAIL: ${e.message}")
            setBootstrapActive(false)
            return false
        }
        logError("decoded len=${configJson.length}")
        if (configJson.isBlank()) {
            logError("bootstrap-конфиг пустой после decode")
            setBootstrapActive(false)
            return false
        }

        // The import runs on the IO dispatcher. Its count is used only for logging; success is
        // judged by the server list read back under the subscription id.
        val (importCount, _) = withContext(Dispatchers.IO) {
            AngConfigManager.importBatchConfig(configJson, "fc_bootstrap", true)
        }
        bootstrapServers = MmkvManager.decodeServerList("fc_bootstrap")
        logError("импорт bootstrap-конфига: importCount=$importCount, серверов под subid 'fc_bootstrap'=${bootstrapServers.size}")
        if (bootstrapServers.isEmpty()) {
            logError("после импорта серверов под subid нет")
            setBootstrapActive(false)
            return false
        }

        // A server whose remark matches a remarkList entry, ignoring case, sorts by that entry's
        // position. All others get Int.MAX_VALUE and go last, keeping their relative order because
        // sortedWith is stable. Example: remarks "польша", "X", "Германия" get keys 3, MAX and 1,
        // so they are tried as Германия, польша, X.
        val ordered = bootstrapServers.sortedWith(compareBy { guid ->
            val remarks = MmkvManager.decodeServerConfig(guid)?.remarks
            remarkList.indexOfFirst { remark -> remark.equals(remarks, ignoreCase = true) }
                .takeIf { it >= 0 } ?: Int.MAX_VALUE
        })
        logError("порядок перебора: ${ordered.joinToString { MmkvManager.decodeServerConfig(it)?.remarks ?: it }}")

        // Порт SOCKS из настроек, по умолчанию 10808.
        val socksPort = runCatching { SettingsManager.getSocksPort() }.getOrDefault(AppConfig.DEFAULT_SOCKS_PORT)

        for ((index, guid) in ordered.withIndex()) {
            // Продлеваем метку времени флага, пока идёт перебор нод.
            if (isBootstrapActive()) runCatching { MmkvManager.encodeSettings("fc_bootstrap_active_ts", System.currentTimeMillis()) }
            val name = MmkvManager.decodeServerConfig(guid)?.remarks ?: guid
            logError("нода ${index + 1}/${ordered.size}: $name → подключаем…")

            MmkvManager.setSelectServer(guid)
            withContext(Dispatchers.Main) { V2RayServiceManager.startVService(context) }

            // До 16 с повторяем пробу через SOCKS-порт с паузой 1.3 с между попытками.
            val proxyDeadline = SystemClock.elapsedRealtime() + 16_000L
            // run yields true at the first successful probe and false once 16000 ms of
            // elapsedRealtime have passed. If every probe returns at once, probes start at 0,
            // 1300, up to 15600 ms, which is at most 13 attempts.
            val works = run {
                while (SystemClock.elapsedRealtime() < proxyDeadline) {
                    val ok = withContext(Dispatchers.IO) {
                        socksProbe(socksPort)
                    }
                    if (ok) return@run true
                    delay(1300)
                }
                false
            }
            // Elapsed time is 16000 minus the time left before the deadline. On failure it is at
            // least 16000, because the loop only exits after the deadline has passed.
            logError("нода $name → Telegram через туннель: ${if (works) "РАБОТАЕТ ✓ (за ~${16_000L - (proxyDeadline - SystemClock.elapsedRealtime())}мс)" else "нет (ждали ${16_000L - (proxyDeadline - SystemClock.elapsedRealtime())}мс)"}")

            // On success the flag and the running service stay as they are, and only cleanup
            // clears them.
            if (works) return true

            // Нода не подошла — останавливаем сервис перед следующей.
            withContext(Dispatchers.Main) { V2RayServiceManager.stopVService(context) }
            delay(3000)
        }
        logError("ни одна нода пула не пропустила Telegram")
        // When every node fails, the flag is cleared, but the imported servers remain in storage
        // and in bootstrapServers until cleanup runs.
        setBootstrapActive(false)
        return false
    }

}
