/*
 * Watches the node the tunnel is using and moves the tunnel to another saved node when checks on
 * it fail. checkAndFailover first tries a direct TCP connect to the node, then HTTP requests
 * through the local SOCKS port, and, with smart connect on, raw connects to fallbackServers
 * through that port. runFailover builds and probes a candidate list and passes the chosen node to
 * doSwitch, which stores the selection, raises the restart backoff and calls restartTunnel on the
 * main thread. The object holds shared state: deadServers (persisted under "bad" and exposed as
 * blacklist), failedServers, the backoff pair lastResetTime/backoffMillis, and network flags
 * written by a NetworkCallback. That callback is registered by startMonitor, which also launches
 * runMonitor; stopMonitor unregisters it and clears the flags.
 */
package unnamed

import android.app.Service
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import android.widget.Toast
import com.tencent.mmkv.MMKV
import com.belvetec.ang.AppConfig
import com.belvetec.ang.dto.ProfileItem
import com.belvetec.ang.handler.MmkvManager
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Фейловер: фоновый монитор туннеля и переключение на другую ноду.
 *
 * Здесь:
 *  - [runFailover] — поиск и проверка следующей ноды;
 *  - [switchTo]    — рестарт туннеля на ЭТУ ноду;
 *  - [switchToBestRegular] — лучшая обычная, БС платный не нужен;
 *  - [checkAndFailover]    — одна итерация проверки текущей ноды.
 */
object FailoverManager {

    /** Нода, не пропустившая Telegram, не берётся в кандидаты 30 минут. */
    private const val FAILED_TTL_MS = 30 * 60 * 1000L

    /** Минимальный интервал между двумя рестартами по смене сети. */
    private const val NETWORK_SWITCH_COOLDOWN_MS = 25_000L

    /** Сколько нода остаётся в списке плохих. */
    private const val DEAD_SERVER_TTL_MS = 90_000L

    /** Границы интервала между автоперезапусками туннеля. */
    private const val BACKOFF_MIN_MS = 60_000L
    /**
     * bumpBackoff doubles the pause within these bounds: 60 s, 120 s, 240 s, 480 s, then capped at
     * 600 s.
     */
    private const val BACKOFF_MAX_MS = 600_000L

    /** Счётчик кругов фейловера — растёт, когда перебрали весь список кандидатов. */
    @Volatile internal var cycleCount = 0

    /**
     * Time of the last restart recorded by bumpBackoff. 0 means none yet, which isCooldownOver
     * treats as cooled down.
     */
    @Volatile private var lastResetTime = 0L
    /**
     * Pause that must pass after lastResetTime before isCooldownOver reports true.
     */
    @Volatile private var backoffMillis = BACKOFF_MIN_MS

    // ── фоновый монитор ──────────────────────────────────────────────────────────
    private var monitorJob: Job? = null
    @Volatile private var alwaysOn = false
    /**
     * Set only by onNetworkChanged and read by pollUntil to cut a wait short. stopMonitor clears
     * it.
     */
    @Volatile internal var networkChanged = false
    /**
     * Kept so that stopMonitor can unregister the callback from the same manager.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Whether a validated Wi-Fi or Ethernet network was present at the last look. It is null
     * before startMonitor, so the first callback after a start cannot count as a type change.
     */
    @Volatile private var lastNetworkUsable: Boolean? = null
    /**
     * Last non-null active handle. A network that is lost and then returns is therefore compared
     * with the handle seen before the loss.
     */
    @Volatile private var lastNetworkHandle: Long? = null
    /**
     * Set when a callback finds no validated network. The next callback that finds one reports a
     * recovery.
     */
    @Volatile private var afterConnectivityLoss = false
    /**
     * Time of the last accepted network change, used to debounce handle-only changes.
     */
    @Volatile private var lastNetworkSwitchTime = 0L

    /**
     * Fetched in parallel through the tunnel by checkAndFailover. Any HTTP response from any of
     * them counts as success, whatever its status code.
     */
    private val httpProbeUrls = arrayOf(
        "https://www.google.com/",
        "https://www.cloudflare.com/",
        "https://www.bing.com/"
    )

    /**
     * Host/port pairs connected through the local SOCKS port in checkAndFailover. One reachable
     * pair is enough.
     * The setting fastconnect.smart_check_targets ("host:port,host:port") names others in their place.
     */
    private val fallbackServers = System.getProperty("fastconnect.smart_check_targets")
        ?.split(',')?.map { Pair(it.substringBeforeLast(':'), it.substringAfterLast(':').toInt()) }?.toTypedArray()
        ?: arrayOf(
        Pair("149.154.167.51", 443),
        Pair("149.154.175.53", 443),
        Pair("91.108.56.130", 443)
    )

    /** Ноды, не пропустившие Telegram, со временем сбоя. */
    private val failedServers = ConcurrentHashMap<String, Long>()

    /** Ноды, уже проверенные в текущем круге фейловера, со временем проверки. */
    private val deadServers = LinkedHashMap<String, Long>()

    /**
     * Built on first use. Connect and read timeouts are 3 s, and the whole call is limited to 4 s.
     */
    private val wifiProbeClient by lazy { createProbeClient(3000L) }
    /**
     * Used on mobile networks, with 5 s connect and read timeouts and a 6 s call limit.
     */
    private val cellularProbeClient by lazy { createProbeClient(5000L) }

    // ═══ проверки ═════════════════════════════════════════════════════════════
    internal fun needsFailover(manualReconnects: Int, context: Context): Boolean {
        // Both switches must be on. Otherwise the answer is false whatever the manual node or
        // reconnect count.
        if (!isSettingEnabled("failover_enabled") || !isSettingEnabled("smart_connect")) return false
        val manualGuid = try {
            // A blank value or a read error counts as no manual node.
            settingsStorage().decodeString("manual_server_guid", null)?.takeIf { !it.isBlank() }
        } catch (_: Throwable) { null }
        // Failover is wanted when no manual node is set, when the manual node is not the selected
        // one, or once the monitor has reconnected the manual node twice (manualReconnects).
        return manualGuid == null || manualGuid != MmkvManager.getSelectServer() || manualReconnects >= 2
    }

    /**
     * Sleeps in 1 s steps and returns true as soon as networkChanged is seen. The flag is not
     * cleared here. For example, maxDuration 2500 runs the loop at elapsed 0, 1000 and 2000, so it
     * sleeps 3 s before returning the flag's final value.
     */
    internal suspend fun pollUntil(maxDuration: Long): Boolean {
        var elapsed = 0L
        while (elapsed < maxDuration) {
            if (networkChanged) return true
            elapsed += 1000L
            delay(1000)
        }
        return networkChanged
    }

    /**
     * Returns true ("keep this node") when the current node is fine or cannot be checked, and
     * false when failover is needed. A missing selection or config returns true. Each stage that
     * runs is reported through Telemetry.recordProbe, and later stages run only if earlier ones
     * pass.
     */
    internal suspend fun checkAndFailover(context: Context, smartConnect: Boolean): Boolean {
        val selectedGuid = MmkvManager.getSelectServer() ?: return true
        val config = MmkvManager.decodeServerConfig(selectedGuid) ?: return true

        val serverAddr = config.server
        // A missing or non-numeric port falls back to 443.
        val serverPort = config.serverPort?.toIntOrNull() ?: 443
        val isCellular = NodeUtils.isCellular(context)

        // The TCP timing includes the whole connect attempt, so a failed probe measures up to its
        // timeout.
        val t0 = System.currentTimeMillis()
        val tcpOk = probeTcp(serverAddr, serverPort, isCellular)
        val tcpMs = (System.currentTimeMillis() - t0).toInt()

        // A TCP failure is recorded with null timings and skips the HTTP stage entirely.
        if (!tcpOk) {
            Telemetry.recordProbe(context, selectedGuid, config.remarks, false, null, null)
            return false
        }

        val t1 = System.currentTimeMillis()
        // обычный трафик через туннель: достаточно одного ответившего адреса
        val httpOk = coroutineScope {
            // The timeout profile is chosen once from isCellular, read before the TCP probe.
            val client = if (isCellular) cellularProbeClient else wifiProbeClient
            httpProbeUrls.map { url ->
                async(Dispatchers.IO) {
                    try {
                        // execute().use closes the response body. Reaching the block at all means
                        // a response arrived, so error statuses count as reachable.
                        client.newCall(Request.Builder().url(url).build()).execute().use { true }
                    } catch (_: Throwable) { false }
                }
            }.awaitAll().any { it }
        }
        // awaitAll waits for every URL, so httpMs reflects the slowest probe, including any that
        // timed out, not the first success.
        val httpMs = (System.currentTimeMillis() - t1).toInt()

        Telemetry.recordProbe(context, selectedGuid, config.remarks, httpOk, httpMs, tcpMs)

        if (!httpOk) return false

        // Without smart connect, HTTP success is enough. The node's persisted smart-failure mark
        // is cleared and the node is saved as the good one for the current network key.
        if (!smartConnect) {
            // Without the blank check a blank guid would become an MMKV key. The same check guards
            // every write to fc_smart_failed.
            if (selectedGuid.isNotBlank()) try { MMKV.mmkvWithID("fc_smart_failed").removeValueForKey(selectedGuid) } catch (_: Throwable) {}
            try {
                MMKV.mmkvWithID("fc_failover", MMKV.MULTI_PROCESS_MODE)
                    .encode(buildNetworkKey(context, NodeUtils.isCellular(context)), selectedGuid)
            } catch (_: Throwable) {}
            return true
        }

        // Telegram через SOCKS туннеля: достаточно одного доступного адреса
        val telegramOk = coroutineScope {
            // The timeout per connect matches probeTcp: 5 s on mobile, 3 s otherwise.
            val timeout = if (isCellular) 5000 else 3000
            fallbackServers.map { (host, port) ->
                async(Dispatchers.IO) {
                    try {
                        // Each socket goes through the local SOCKS port. createUnresolved leaves
                        // name lookup to the proxy when a configured target is a host name.
                        Socket(Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", AppConfig.DEFAULT_SOCKS_PORT))).use {
                            it.connect(InetSocketAddress.createUnresolved(host, port), timeout)
                        }
                        true
                    } catch (_: Throwable) { false }
                }
            }.awaitAll().any { it }
        }
        // The node is marked in both places. failedServers keeps runFailover from picking it for
        // FAILED_TTL_MS in the first pass, and fc_smart_failed keeps the mark across processes.
        if (!telegramOk) {
            failedServers[selectedGuid] = System.currentTimeMillis()
            if (selectedGuid.isNotBlank()) try { MMKV.mmkvWithID("fc_smart_failed").encode(selectedGuid, System.currentTimeMillis()) } catch (_: Throwable) {}
            android.util.Log.w("FastConnect", "[Failover] ${config.remarks}: обычный трафик идёт, но Telegram не проходит → меняем узел")
            return false
        }

        // Success clears both failure marks, so an earlier smart-check failure no longer pushes
        // this node to the end of runFailover's order.
        failedServers.remove(selectedGuid)
        if (selectedGuid.isNotBlank()) try { MMKV.mmkvWithID("fc_smart_failed").removeValueForKey(selectedGuid) } catch (_: Throwable) {}
        // The value stored here is what loadSavedNode and workingServerForNetwork read back to put
        // this node first on the same network.
        try {
            MMKV.mmkvWithID("fc_failover", MMKV.MULTI_PROCESS_MODE)
                .encode(buildNetworkKey(context, NodeUtils.isCellular(context)), selectedGuid)
        } catch (_: Throwable) {}
        return true
    }

    // ── одна проба TCP connect ──────────────────────────────────────────────────
    private fun probeTcp(host: String?, port: Int, isCellular: Boolean): Boolean {
        // A null or blank host or a non-positive port fails without opening a socket.
        if (host.isNullOrBlank() || port <= 0) return false
        return try {
            val timeout = if (isCellular) 5000 else 3000
            // A plain Socket with no proxy set, unlike the HTTP and fallbackServers probes, which
            // go through the local SOCKS port.
            Socket().use {
                it.connect(InetSocketAddress(host, port), timeout)
            }
            true
        } catch (_: Throwable) { false }
    }

    /**
     * Reads the good node stored for the current network key. A blank value or a read error gives
     * null.
     */
    private fun loadSavedNode(context: Context?): String? {
        return try {
            MMKV.mmkvWithID("fc_failover", MMKV.MULTI_PROCESS_MODE)
                .decodeString(buildNetworkKey(context, NodeUtils.isCellular(context)), null).takeIf { !it.isNullOrBlank() }
        } catch (_: Throwable) { null }
    }

    /** Запоминает время перезапуска и удваивает паузу до следующего (в пределах 1–10 минут). */
    private fun bumpBackoff() {
        // Worked example: the first call sets 60 s. A call 90 s later, which is inside the 600 s
        // window, doubles the pause to 120 s; further close calls give 240 s, 480 s, then 600 s. A
        // call 600 s or more after the last one resets the pause to 60 s.
        val now = System.currentTimeMillis()
        backoffMillis = when {
            lastResetTime == 0L -> BACKOFF_MIN_MS
            now - lastResetTime < BACKOFF_MAX_MS -> (backoffMillis * 2)
                .coerceAtMost(BACKOFF_MAX_MS)
            else -> BACKOFF_MIN_MS
        }
        lastResetTime = now
        android.util.Log.w("FastConnect", "[Failover] автоперезапуск туннеля; следующий не раньше чем через ${backoffMillis / 1000L}с")
    }

    // ═══ вспомогательное ══════════════════════════════════════════════════════

    /** Есть ли рабочая сеть Wi-Fi или Ethernet (не VPN). */
    private fun hasUsableNetwork(cm: ConnectivityManager): Boolean {
        // VPN networks, including the app's own tunnel, are skipped. A validated cellular network
        // alone gives false, so "usable" here means Wi-Fi or Ethernet only.
        return try {
            cm.allNetworks.any { nw ->
                val caps = cm.getNetworkCapabilities(nw) ?: return@any false
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return@any false
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                    (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
            }
        } catch (_: Throwable) { false }
    }

    /**
     * Worked example: with backoffMillis at 240 s and a restart 300 s ago, the result is true. An
     * elapsed time of 600 s or more also drops backoffMillis back to 60 s as a side effect.
     */
    internal fun isCooldownOver(): Boolean {
        if (lastResetTime == 0L) return true
        val elapsed = System.currentTimeMillis() - lastResetTime
        if (elapsed >= BACKOFF_MAX_MS) backoffMillis = BACKOFF_MIN_MS
        return elapsed >= backoffMillis
    }

    /** Handle активной сети: Wi-Fi/Ethernet в приоритете, иначе мобильная. */
    private fun findActiveNetworkHandle(cm: ConnectivityManager): Long? {
        // Every non-VPN validated network with internet is scanned. The first Wi-Fi or Ethernet
        // one wins over any cellular one whatever their order, and other transports are ignored.
        // The result is null when none match or on error.
        return try {
            var wifi: Long? = null
            var cell: Long? = null
            for (nw in cm.allNetworks) {
                val caps = cm.getNetworkCapabilities(nw) ?: continue
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                    !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ||
                    !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) continue
                when {
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> if (wifi == null) wifi = nw.networkHandle
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> if (cell == null) cell = nw.networkHandle
                }
            }
            wifi ?: cell
        } catch (_: Throwable) { null }
    }

    /** Запоминает handle не-VPN сети. */
    private fun trackNetwork(
        networks: MutableSet<Long>, cm: ConnectivityManager, network: Network, capabilities: NetworkCapabilities?
    ) {
        // Capabilities passed in by the callback are used first. Otherwise they are queried, and
        // when they are unknown the network is not tracked.
        val caps = capabilities
            ?: (try { cm.getNetworkCapabilities(network) } catch (_: Throwable) { null })
            ?: return
        if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            networks.add(network.networkHandle)
        }
    }

    /** Нода платная (БС): по справочнику нод, иначе по пометке в названии. */
    private fun isPaidConfig(item: ProfileItem?): Boolean {
        // A catalog entry for the server decides first. Only without one does the name decide, by
        // a case-sensitive substring "БС" or "BS". For example, remarks "NL BS 2" with no catalog
        // entry counts as paid.
        if (item == null) return false
        val info = NodeCatalog.find(item.server)
        if (info != null) return info.isPaid
        val remarks: String? = item.remarks
        return remarks != null &&
            (remarks.contains("БС") || remarks.contains("BS"))
    }

    /**
     * The leanback feature marks a TV-style device. A null context or an error counts as not one.
     */
    private fun isLeanbackContext(context: Context?): Boolean {
        if (context == null) return false
        return try {
            context.packageManager.hasSystemFeature("android.software.leanback")
        } catch (_: Throwable) { false }
    }

    /** Параллельная TCP-проба кандидатов; живые попадают в [live] с задержкой в мс. */
    private suspend fun probeCandidates(guids: List<String>, live: MutableList<Pair<String, Long>>) {
        // Launches one IO coroutine per guid, and coroutineScope returns only after all of them
        // finish. Guids without a config are skipped. The probe always uses the 3 s non-mobile
        // timeout. Entries land in live in completion order, not input order.
        coroutineScope {
            for (guid in guids) {
                launch(Dispatchers.IO) {
                    val cfg = MmkvManager.decodeServerConfig(guid) ?: return@launch
                    val port = cfg.serverPort?.toIntOrNull() ?: 443
                    val start = System.currentTimeMillis()
                    if (probeTcp(cfg.server, port, false)) {
                        val ms = System.currentTimeMillis() - start
                        // Coroutines on different IO threads add to the same list, so additions
                        // are synchronized.
                        synchronized(live) { live.add(Pair(guid, ms)) }
                    }
                }
            }
        }
    }

    // ── персист плохих нод ──────────────────────────────────────────────────────
    private fun saveDeadServers() {
        // Writes the list as "guid=millis,guid=millis", the format startMonitor parses back. Write
        // errors are ignored.
        try {
            MMKV.mmkvWithID("fc_failover", MMKV.MULTI_PROCESS_MODE)
                .encode("bad", deadServers.entries.joinToString(",") { "${it.key}=${it.value}" })
        } catch (_: Throwable) {}
    }

    /**
     * Any earlier monitor is stopped first. Because of that, returning early when failover is off
     * leaves no monitor and no callback behind.
     */
    fun startMonitor(service: Service, restartTunnel: (Context?, String) -> Unit) {
        stopMonitor()
        val appContext = service.applicationContext
        if (!isSettingEnabled("failover_enabled")) {
            android.util.Log.e("FastConnect", "[Failover] выключен в настройках — монитор не запускаем")
            return
        }
        try {
            // Restores dead nodes stored within DEAD_SERVER_TTL_MS of now. An entry without "=" or
            // with a non-numeric time is skipped; for example, in "a=1000,b" the entry "b" is
            // dropped.
            val raw = MMKV.mmkvWithID("fc_failover", MMKV.MULTI_PROCESS_MODE).decodeString("bad", "") ?: ""
            val now = System.currentTimeMillis()
            deadServers.clear()
            for (entry in raw.split(",")) {
                val parts = entry.split("=")
                val value = parts.getOrNull(1) ?: continue
                val ts = value.toLongOrNull() ?: continue
                if (now - ts <= DEAD_SERVER_TTL_MS) deadServers[parts[0]] = ts
            }
        } catch (_: Throwable) {}
        val fastMode = isFastFailoverMode(appContext)
        try {
            // The baseline is taken before registering, so the first callback compares against the
            // state at start.
            val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (manager != null) {
                connectivityManager = manager
                lastNetworkUsable = hasUsableNetwork(manager)
                lastNetworkHandle = findActiveNetworkHandle(manager)
                val networks = Collections.synchronizedSet(HashSet<Long>())
                val callback = object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        trackNetwork(networks, manager, network, null)
                        onNetworkChanged(manager)
                    }

                    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                        trackNetwork(networks, manager, network, networkCapabilities)
                        onNetworkChanged(manager)
                    }

                    override fun onLost(network: Network) {
                        networks.remove(network.networkHandle)
                        onNetworkChanged(manager)
                    }
                }
                networkCallback = callback
                // The request asks only for internet capability. Callbacks therefore come for
                // cellular, Wi-Fi and VPN networks alike, and onNetworkChanged does its own
                // filtering.
                manager.registerNetworkCallback(
                    NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                    callback
                )
            }
        } catch (_: Throwable) {}
        // Fast mode fails over once checks have failed for about 2 minutes, or 3 of the last 5
        // failed. Normal mode waits about 4 minutes, or 4 of the last 5.
        val interval = if (fastMode) 40000L else 60000L
        val threshold = if (fastMode) 3 else 4
        // Set before the coroutine starts, so monitoring is already true when runMonitor begins.
        monitoring = true
        monitorJob = CoroutineScope(Dispatchers.IO).launch {
            // The second argument is 40000×3 = 120000 ms in fast mode and 60000×4 = 240000 ms
            // otherwise, the 2 and 4 minutes described above.
            runMonitor(appContext, interval * threshold, threshold, restartTunnel)
        }
    }

    /**
     * Handles a monitor that never started: null job and callback are skipped and unregister
     * errors are ignored.
     */
    fun stopMonitor() {
        monitorJob?.cancel()
        monitorJob = null
        monitoring = false
        try { networkCallback?.let { connectivityManager?.unregisterNetworkCallback(it) } } catch (_: Throwable) {}
        networkCallback = null
        connectivityManager = null
        // Clearing these makes the next startMonitor compare from a fresh baseline rather than
        // from stale handles.
        networkChanged = false
        lastNetworkUsable = null
        lastNetworkHandle = null
        afterConnectivityLoss = false
    }

    // ── NetworkCallback: реагируем на смену/потерю сети ─────────────────────────
    private fun onNetworkChanged(cm: ConnectivityManager) {
        // Worked cases: leaving Wi-Fi while cellular stays up turns usable from true to false, so
        // typeChanged fires at once. Moving between two Wi-Fi networks only changes the handle,
        // which is accepted at most once per 25 s. Losing every network raises no flag, but the
        // first callback with a network back counts as recovered and fires at once.
        val usable = hasUsableNetwork(cm)
        val prev = lastNetworkUsable
        val activeNow = findActiveNetworkHandle(cm)
        val prevActive = lastNetworkHandle
        val hasActive = activeNow != null
        val typeChanged = prev != null && prev != usable
        val idChanged = prevActive != null && activeNow != null && activeNow != prevActive

        // Must be set before recovered is computed, so a callback with no network never reports
        // recovery itself.
        if (!hasActive) afterConnectivityLoss = true
        val recovered = hasActive && afterConnectivityLoss
        val majorChange = typeChanged || recovered

        // дебаунс: смена handle без смены типа — не чаще раза в 25 секунд
        if (majorChange || idChanged) {
            val now = System.currentTimeMillis()
            // Major changes bypass the debounce but still restart its 25 s window.
            if (majorChange || now - lastNetworkSwitchTime >= NETWORK_SWITCH_COOLDOWN_MS) {
                lastNetworkSwitchTime = now
                networkChanged = true
                android.util.Log.e("FastConnect", "[Failover] смена/возврат сети (тип=$typeChanged, " +
                    "сеть=$idChanged, послеПотери=$recovered): wifi=$usable")
            }
        }

        // Cleared only after recovered has been computed, so each recovery is reported once.
        if (hasActive) {
            afterConnectivityLoss = false
        }
        lastNetworkUsable = usable
        // A null handle is not stored, so the handle before a loss stays the reference for the
        // next comparison.
        if (activeNow != null) lastNetworkHandle = activeNow
    }

    // ═══ [1] ОБЩИЙ ПЕРЕКЛЮЧАТЕЛЬ ════════════════════════════════════════════════

    /**
     * Помечает текущую ноду плохой, проверяет остальные по TCP и переключается на
     * первую, подтвердившую трафик (обычные раньше платных, сохранённая для этой сети —
     * первой). Если весь список перебран — начинается новый круг; со второго круга
     * (не на приставке) включается аварийный БС.
     */
    internal suspend fun runFailover(context: Context?, restartTunnel: (Context?, String) -> Unit): Boolean {
        // Returns true only when doSwitch restarted the tunnel, and false when nothing is
        // selected, no candidate exists, or the choice is already current.
        val current = MmkvManager.getSelectServer() ?: return false
        val now = System.currentTimeMillis()

        // The current node is marked dead before filtering, so it is excluded from candidates and
        // persisted with the rest.
        deadServers[current] = now

        // Чистим просроченные и сохраняем заново.
        val expired = deadServers.entries.filter { now - it.value > DEAD_SERVER_TTL_MS }.map { it.key }
        for (guid in expired) deadServers.remove(guid)
        saveDeadServers()

        val all = MmkvManager.decodeAllServerList()

        // A candidate must not be blank, not current, not dead within 90 s, and not failed on the
        // smart check within 30 min.
        var candidates = all.filter { guid ->
            if (guid.isNullOrBlank() || guid == current || deadServers[guid] != null) return@filter false
            val failedAt = failedServers[guid]
            if (failedAt != null) {
                // A failure older than FAILED_TTL_MS no longer blocks the node, and its entry is
                // removed here.
                if (System.currentTimeMillis() - failedAt <= FAILED_TTL_MS) return@filter false
                failedServers.remove(guid)
            }
            true
        }
        // No candidates left means every other node was tried in this round.
        if (candidates.isEmpty()) {
            // Круг закончился — оставляем в плохих только текущую и начинаем заново.
            cycleCount++
            android.util.Log.w("FastConnect", "[Failover] круг $cycleCount закончился — ни одна нода не пропустила трафик")

            // Only the current node stays dead, so the rest become eligible again.
            deadServers.keys.retainAll(setOf(current))
            saveDeadServers()

            // This second list ignores failedServers, so nodes that failed the smart check can
            // come back here.
            candidates = all.filter { !it.isNullOrBlank() && it != current }
            if (candidates.isEmpty()) return false

            // Со второго круга — аварийный БС (на приставке не включаем).
            if (cycleCount >= 2 && !isLeanbackContext(context)) {
                // Order of choice: a preferred backup; then a node that is paid by catalog (or,
                // without an entry, has backup remarks) and usable on this device; then any node
                // isPaidConfig accepts. The choice is switched to without a TCP probe.
                val backup = candidates.firstOrNull { NodeUtils.isPreferredBackup(MmkvManager.decodeServerConfig(it)) }
                    ?: candidates.firstOrNull { guid ->
                        val cfg = MmkvManager.decodeServerConfig(guid)
                        cfg != null &&
                            (NodeCatalog.find(cfg.server)?.isPaid ?: NodeUtils.isBackupRemarks(cfg.remarks)) &&
                            NodeUtils.isUsableOnDevice(context, cfg)
                    }
                    ?: candidates.firstOrNull { isPaidConfig(MmkvManager.decodeServerConfig(it)) }
                if (backup != null) {
                    android.util.Log.e("FastConnect", "[Failover] обычные не поднялись $cycleCount круга → аварийный БС")
                    return switchTo(context, backup, restartTunnel, "Не проходит обычный сервер — включаем аварийный")
                }
            }
        }

        val live = ArrayList<Pair<String, Long>>()
        probeCandidates(candidates, live)
        // Nothing answered TCP, so the user sees a toast on the main thread and no switch happens.
        if (live.isEmpty()) {
            android.util.Log.w("FastConnect", "[Failover] all candidates dead, current also dead — nothing to switch")
            withContext(Dispatchers.Main) {
                context?.let { Toast.makeText(it, "Нет доступных серверов", Toast.LENGTH_SHORT).show() }
            }
            return false
        }

        // Split by isPaidConfig. Each config is decoded again for each test.
        val regular = live.filter { !isPaidConfig(MmkvManager.decodeServerConfig(it.first)) }
        val paid = live.filter { isPaidConfig(MmkvManager.decodeServerConfig(it.first)) }
        val isTv = isLeanbackContext(context)
        val paidUsable = paid.filter { NodeUtils.isUsableOnDevice(context, MmkvManager.decodeServerConfig(it.first)) }
        // Paid nodes usable on the device are preferred when there are any. On a TV every node
        // gets key 0, so latency alone decides; elsewhere preferred backups come first, then lower
        // latency.
        val paidSorted = (if (paidUsable.isEmpty()) paid else paidUsable).sortedWith(
            compareBy<Pair<String, Long>>(
                { if (isTv || NodeUtils.isPreferredBackup(MmkvManager.decodeServerConfig(it.first))) 0 else 1 },
                { it.second }
            )
        )
        val isCellular = NodeUtils.isCellular(context)
        // Regular nodes win whenever any answered. Paid ones are used only when all live nodes are
        // paid.
        val pool = if (regular.isEmpty()) paidSorted else regular
        val source = if (pool.isNotEmpty()) pool else live

        // нода, сохранённая как хорошая для этой сети, идёт первой
        val saved = loadSavedNode(context)
        val preferred = if (saved != null) source.firstOrNull { it.first == saved } else null
        // Regular nodes are sorted by latency; paidSorted keeps its own order, detected by
        // identity. A stable sort then moves nodes that have a failedServers entry to the end
        // without reordering the others.
        val ordered = (if (pool !== paidSorted) source.sortedWith(compareBy { it.second }) else source)
            .sortedWith(compareBy { failedServers.containsKey(it.first) })
        val head = if (preferred != null) listOf(preferred) else emptyList()
        // Worked example: regular live (a,120), (b,40), (c,300) with saved node c gives queue c,
        // b, a. At most 4 entries are tried.
        val queue = (head + ordered.filter { it != preferred }).take(4)

        for ((guid, latency) in queue) {
            val item = MmkvManager.decodeServerConfig(guid)
            // Each entry is probed again, now with the network's real timeout, and the first
            // confirmed one is switched to.
            val confirmed = withContext(Dispatchers.IO) {
                val cfg = MmkvManager.decodeServerConfig(guid)
                cfg != null && probeTcp(cfg.server, cfg.serverPort?.toIntOrNull() ?: 443, NodeUtils.isCellular(context))
            }
            if (!confirmed) {
                // An unconfirmed node is marked dead and persisted, so runFailover skips it for 90
                // s on later calls.
                deadServers[guid] = System.currentTimeMillis()
                saveDeadServers()
                continue
            }
            val name = item?.remarks ?: guid
            val remarks: String? = item?.remarks
            val isPaidByName = remarks != null &&
                (remarks.contains("БС") || remarks.contains("BS"))
            android.util.Log.e("FastConnect", "[Failover] проверен: $name (${latency}ms, БС=$isPaidByName, cellular=$isCellular) — switching")
            val label = item?.remarks ?: "резервный сервер"
            return switchTo(context, guid, restartTunnel, "Переключаемся на $label…")
        }

        // The queue cannot be empty here because live was not. If no entry confirmed, the first
        // one is switched to anyway.
        val fallback = queue.firstOrNull() ?: return false
        val fallbackItem = MmkvManager.decodeServerConfig(fallback.first)
        android.util.Log.w("FastConnect", "[Failover] ни один кандидат не подтвердил трафик → пробуем ${fallbackItem?.remarks ?: fallback.first} вслепую")
        val label = fallbackItem?.remarks ?: "резервный сервер"
        return switchTo(context, fallback.first, restartTunnel, "Переключаемся на $label…")
    }

    // ═══ [2] КОНКРЕТНЫЙ КАНДИДАТ ═══════════════════════════════════════════════
    /** Рестарт туннеля на ЭТУ ноду, если она не текущая. */
    internal suspend fun switchTo(
        context: Context?, guid: String, restartTunnel: (Context?, String) -> Unit, message: String
    ): Boolean {
        // Non-forced, so asking for the current node returns false without a restart.
        return doSwitch(context, guid, restartTunnel, message, false)
    }

    private suspend fun doSwitch(
        context: Context?, guid: String, restartTunnel: (Context?, String) -> Unit, message: String, force: Boolean
    ): Boolean {
        // Leaving early also skips bumpBackoff, so a no-op choice does not lengthen the pause.
        if (!force && guid == MmkvManager.getSelectServer()) {
            android.util.Log.w("FastConnect", "[Failover] кандидат = текущий сервер — не переключаемся и не перезапускаем")
            alwaysOn = false
            return false
        }
        // The backoff is bumped before the restart, so isCooldownOver measures from this switch.
        bumpBackoff()
        // The selection is stored before restartTunnel is called.
        MmkvManager.setSelectServer(guid)
        withContext(Dispatchers.Main) { restartTunnel(context, message) }
        return true
    }

    // ═══ [3] ОБЫЧНАЯ НОДА ДЛЯ WI-FI ═════════════════════════════════════════════

    /**
     * Wi-Fi: обычная нода с наименьшей задержкой TCP. БС платный для неё НЕ нужен.
     */
    private suspend fun switchToBestRegular(context: Context, restartTunnel: (Context?, String) -> Unit): Boolean {
        // Uses the dead list but not failedServers. The lowest-latency live node from
        // probeCandidates is chosen without a second probe, and the tunnel restarts even if the
        // pool is tiny.
        val current = MmkvManager.getSelectServer()
        // обычные, не сгоревшие, не текущая
        val candidates = MmkvManager.decodeAllServerList().filter {
            !it.isNullOrBlank() && it != current && deadServers[it] == null &&
                !isPaidConfig(MmkvManager.decodeServerConfig(it))
        }
        if (candidates.isEmpty()) {
            android.util.Log.e("FastConnect", "[Failover] switchToBestRegular: живых обычных нет (или все забракованы) — остаёмся")
            return false
        }
        val live = ArrayList<Pair<String, Long>>()
        probeCandidates(candidates, live)
        android.util.Log.e("FastConnect", "[Failover] switchToBestRegular: обычных кандидатов=${candidates.size}, живых по TCP=${live.size}")
        val best = live.minByOrNull { it.second }
            ?: return false
        val config = MmkvManager.decodeServerConfig(best.first)
        android.util.Log.e("FastConnect", "[Failover] Wi-Fi → обычная ${config?.remarks} (${best.second}ms), БС платный не нужен")
        bumpBackoff()
        MmkvManager.setSelectServer(best.first)
        // The restart message is the node's remarks, or an empty string when it has none.
        withContext(Dispatchers.Main) { restartTunnel(context, config?.remarks.orEmpty()) }
        return true
    }

    // ═══ утилиты ═══════════════════════════════════════════════════════════════

    /** HTTP-клиент для проб через локальный SOCKS туннеля. */
    fun createProbeClient(timeoutMs: Long): OkHttpClient {
        // Every request goes through the local SOCKS port. Retries are off, so one failed attempt
        // is reported once. The call limit is 1 s above the connect and read timeout.
        return OkHttpClient.Builder()
            .proxy(Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", AppConfig.DEFAULT_SOCKS_PORT)))
            .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .callTimeout(timeoutMs + 1000L, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .build()
    }

    /** Ключ «хорошей ноды» для текущей сети: оператор SIM или хэш SSID. */
    private fun buildNetworkKey(context: Context?, isCellular: Boolean): String {
        // Worked examples: on mobile with SIM operator "12345" the key is "good_cell_12345". On
        // Wi-Fi with a known SSID it is "good_wifi_" plus the SSID's hashCode. Without an id the
        // plain "good_cell" or "good_wifi" is used.
        val netType = if (isCellular) "good_cell" else "good_wifi"
        val netId = try {
            if (isCellular) {
                val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                tm?.simOperator ?: ""
            } else {
                val wm = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                val ssid = wm?.connectionInfo?.ssid
                // Android returns an "unknown" placeholder SSID when the app lacks location
                // access. That placeholder is treated like no SSID, so such networks share the
                // plain key.
                if (ssid != null && !ssid.isBlank() && !ssid.contains("unknown", ignoreCase = true))
                    ssid.hashCode().toString() else ""
            }
        } catch (_: Throwable) { "" }
        return if (!netId.isBlank()) "${netType}_$netId" else netType
    }

    // ═══ для цикла монитора (FailoverMonitor.kt) ═══════════════════════════════

    /** Set while a monitor runs; the loop clears it while failover is off and after a network change. */
    @Volatile internal var monitoring = false

    /** Wi-Fi or Ethernet up (refreshNetworkType); null before the first look. */
    @Volatile internal var wifiConnected: Boolean? = null

    /** The nodes checked in the current failover round (their TCP probe failed or they were left). */
    internal val blacklist: MutableMap<String, Long> get() = deadServers

    /**
     * Gives null when no ConnectivityManager is held, that is, before startMonitor or after
     * stopMonitor.
     */
    internal fun refreshNetworkType() {
        wifiConnected = connectivityManager?.let { hasUsableNetwork(it) }
    }

    /** The node that last passed traffic on this network (Wi-Fi by SSID, mobile by operator). */
    internal fun workingServerForNetwork(context: Context?): String? = loadSavedNode(context)

    /** A direct TCP connect to the node, with the current network's timeout. */
    internal fun probeServer(guid: String, context: Context?): Boolean {
        // Missing config fails. A missing or bad port falls back to 443, as in the other probes.
        val cfg = MmkvManager.decodeServerConfig(guid) ?: return false
        return probeTcp(cfg.server, cfg.serverPort?.toIntOrNull() ?: 443, NodeUtils.isCellular(context))
    }

    /**
     * Behaves as switchTo: returns false without a restart when guid is already selected.
     */
    internal suspend fun switchToServer(
        context: Context?, guid: String, restartTunnel: FailoverCallback, message: String
    ): Boolean = switchTo(context, guid, restartTunnel, message)

    /** After a move to Wi-Fi: leave the paid node for the best regular one. */
    internal suspend fun switchForNetwork(context: Context, restartTunnel: FailoverCallback): Boolean =
        switchToBestRegular(context, restartTunnel)

    /** Restarts the tunnel on [guid]; with [force] also when it is the current node. */
    internal suspend fun reconnect(
        context: Context?, guid: String, restartTunnel: FailoverCallback, message: String, force: Boolean
    ): Boolean = doSwitch(context, guid, restartTunnel, message, force)

    /** On a mobile network, where nodes get blocked more often, failover acts sooner. */
    private fun isFastFailoverMode(context: Context): Boolean = NodeUtils.isCellular(context)

    /**
     * Storage read by needsFailover for the manual node guid.
     */
    private fun settingsStorage(): MMKV = MmkvManager.settingsStorage()

    /** A switch of the settings; one never set counts as on. */
    private fun isSettingEnabled(key: String): Boolean = FeatureSwitches.isFeatureEnabled(key)
}
