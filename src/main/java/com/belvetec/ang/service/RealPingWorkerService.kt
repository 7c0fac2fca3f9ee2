package com.belvetec.ang.service

import com.belvetec.ang.AppConfig
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.V2RayServiceManager
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.net.URL
import tunnelcore.TunnelCore

object RealPingWorkerService {

    /**
     * The real delay of a server: a core of its own is started for the profile on a free port and
     * the delay-test URL is fetched through it. Milliseconds, or -1 when it fails.
     */
    @JvmStatic
    fun realPing(guid: String): Long = realPing(guid, MmkvManager.decodeSettingsBool(AppConfig.PREF_FRAGMENT))

    /** The same with the TLS hello split ([fragment]) or not, whatever the setting. */
    fun realPing(guid: String, fragment: Boolean): Long {
        val profile = MmkvManager.decodeServerConfig(guid) ?: return -1L
        val port = ServerSocket(0).use { it.localPort }
        val core = TunnelCore(V2RayServiceManager.buildCoreConfig(profile, port, fragment))
        return try {
            core.start()
            val url = MmkvManager.decodeSettingsString(AppConfig.PREF_DELAY_TEST_URL) ?: AppConfig.DEFAULT_DELAY_TEST_URL
            val started = System.nanoTime()
            val conn = URL(url).openConnection(Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", port))) as HttpURLConnection
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            try {
                conn.responseCode
            } finally {
                conn.disconnect()
            }
            (System.nanoTime() - started) / 1_000_000
        } catch (e: Exception) {
            -1L
        } finally {
            core.stop()
        }
    }
}
