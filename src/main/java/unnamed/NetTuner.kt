package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.belvetec.ang.AppConfig
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.SettingsChangeManager
import com.belvetec.ang.service.RealPingWorkerService
import com.tencent.mmkv.MMKV
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object NetTuner {
    private const val PING_TIMEOUT_MS = 3000

    /** How long FailoverManager's mark of a server that failed the smart check counts (its FAILED_TTL_MS). */
    private const val SMART_FAILED_TTL_MS = 30 * 60 * 1000L

    /** Tuning runs again after this long (scheduleTuneIfStale). */
    private const val TUNE_STALE_MS = 6 * 60 * 60 * 1000L

    /**
     * The server with the fastest TCP connect to its node (port 443 when unset), all servers
     * probed at once: those that failed the smart check rank last, before them those the remote
     * config or this carrier's rules mark (SwitchFunction 25, 26, 27). Those in [blacklist] are
     * left out, and on equal ranks [current] wins. Null when none answers.
     */
    suspend fun pickBestProfileWithDefaults(
        context: Context,
        current: String? = null,
        blacklist: Collection<String> = emptySet(),
    ): ServerResult? = coroutineScope {
        MmkvManager.decodeAllServerList().filter { it !in blacklist }
            .map { guid -> async(Dispatchers.IO) { tcpPing(guid)?.let { ServerResult(guid, it) } } }
            .awaitAll().filterNotNull()
            .map { Triple(ServerEntry(it.guid, MmkvManager.decodeServerConfig(it.guid)?.remarks, it.ping), it, it.ping) }
            .minWithOrNull(
                compareBy<Triple<ServerEntry, ServerResult, Long>>(
                    { SwitchFunction(25).invoke(it) as Int },
                    { SwitchFunction(26).invoke(it) as Int },
                    { SwitchFunction(27).invoke(it) as Long },
                ).thenBy { if (it.second.guid == current) 0 else 1 }
            )?.second
    }

    /** Whether [guid] failed the smart (Telegram) check within the last 30 minutes (MMKV fc_smart_failed). */
    @JvmStatic
    fun isSmartFailed(guid: String?): Boolean {
        if (guid.isNullOrBlank()) return false
        val failedAt = MMKV.mmkvWithID("fc_smart_failed").decodeLong(guid, 0L)
        return failedAt > 0L && System.currentTimeMillis() - failedAt < SMART_FAILED_TTL_MS
    }

    /**
     * Chooses whether the core splits the TLS hello (AppConfig.PREF_FRAGMENT) for the selected
     * server: its real delay is measured both ways and the faster one that answers is kept, no
     * splitting when neither answers. A changed choice restarts the running tunnel so it applies.
     */
    fun tuneFragment(context: Context) {
        val guid = MmkvManager.getSelectServer() ?: return
        val delays = listOf(false, true).associateWith { RealPingWorkerService.realPing(guid, it) }
        val split = delays.filterValues { it >= 0 }.minByOrNull { it.value }?.key ?: false
        if (split == MmkvManager.decodeSettingsBool(AppConfig.PREF_FRAGMENT)) return
        MmkvManager.encodeSettings(AppConfig.PREF_FRAGMENT, split)
        SettingsChangeManager.makeRestartService()
    }

    /**
     * Ranks the servers and stores the list in that order: a German «БС» server first, then by TCP
     * connect time (those that do not answer after those that do; SwitchFunction 23, 24).
     */
    fun tuneServers(context: Context) {
        val entries = runBlocking(Dispatchers.IO) {
            MmkvManager.decodeAllServerList().map { guid ->
                async { ServerEntry(guid, MmkvManager.decodeServerConfig(guid)?.remarks, tcpPing(guid) ?: Long.MAX_VALUE) }
            }.awaitAll()
        }
        val ranked = entries.sortedWith(compareBy({ SwitchFunction(23).invoke(it) as Int }, { SwitchFunction(24).invoke(it) as Long }))
        MmkvManager.encodeServerList(ranked.map { it.id })
    }

    /** Runs both tunings in the background unless they ran within the last 6 hours. */
    fun scheduleTuneIfStale(context: Context) {
        val store = MMKV.mmkvWithID("fc_tuner", MMKV.MULTI_PROCESS_MODE)
        val now = System.currentTimeMillis()
        if (now - store.decodeLong("tuned_at", 0L) < TUNE_STALE_MS) return
        store.encode("tuned_at", now)
        val appContext = context.applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { tuneFragment(appContext) }
            runCatching { tuneServers(appContext) }
        }
    }

    private fun tcpPing(guid: String): Long? {
        val profile = MmkvManager.decodeServerConfig(guid) ?: return null
        val host = profile.server ?: return null
        val started = System.nanoTime()
        return try {
            Socket().use { it.connect(InetSocketAddress(host, profile.serverPort?.toIntOrNull() ?: 443), PING_TIMEOUT_MS) }
            (System.nanoTime() - started) / 1_000_000
        } catch (e: Exception) {
            null
        }
    }

    fun showToast(context: Context, text: String, isLongDuration: Boolean = false) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, text, if (isLongDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }
    }
}
