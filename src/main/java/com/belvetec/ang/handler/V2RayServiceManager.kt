package com.belvetec.ang.handler

import android.content.Context
import android.content.Intent
import android.os.ParcelFileDescriptor
import com.belvetec.ang.AppConfig
import com.belvetec.ang.dto.ProfileItem
import com.belvetec.ang.service.V2RayVpnService
import com.belvetec.ang.util.MessageUtil
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject
import tunnelcore.TunnelCore
import unnamed.AdBlockList

/**
 * Starts and stops the tunnel for the selected server. The VPN service ([V2RayVpnService]) holds
 * the VPN interface and tells the screens its state; the core runs here, in the app's process.
 */
object V2RayServiceManager {
    private var core: TunnelCore? = null
    private var service: WeakReference<V2RayVpnService>? = null

    /**
     * Starts the VPN service, which (re)starts the tunnel on the selected server. With no selected
     * server the screens get MSG_STATE_START_FAILURE and false is returned. Android's VPN consent
     * must have been given (VpnService.prepare) or the service reports the start failure.
     */
    fun startVService(context: Context): Boolean {
        val guid = MmkvManager.getSelectServer()
        if (guid == null || MmkvManager.decodeServerConfig(guid) == null) {
            MessageUtil.sendMsg2UI(context, AppConfig.MSG_STATE_START_FAILURE, "")
            return false
        }
        context.startService(Intent(context, V2RayVpnService::class.java))
        return true
    }

    /** Stops the tunnel and the service; the screens get MSG_STATE_NOT_RUNNING. */
    fun stopVService(context: Context) {
        service?.get()?.stopTunnel()
    }

    fun isRunning(): Boolean = core?.isRunning == true

    internal fun attachService(running: V2RayVpnService?) {
        service = running?.let { WeakReference(it) }
    }

    internal fun runningService(): V2RayVpnService? = service?.get()

    /** Starts the core on the selected server; throws when there is none or the core fails. */
    @Synchronized
    internal fun startCore(tun: ParcelFileDescriptor) {
        stopCore()
        val guid = MmkvManager.getSelectServer() ?: throw IllegalStateException("no server selected")
        val profile = MmkvManager.decodeServerConfig(guid) ?: throw IllegalStateException("no server $guid")
        val started = TunnelCore(buildCoreConfig(profile, SettingsManager.getSocksPort()))
        started.start()
        started.startTun(tun)
        core = started
    }

    @Synchronized
    internal fun stopCore() {
        core?.stop()
        core = null
    }

    /**
     * The core's config: a SOCKS inbound on 127.0.0.1:[socksPort] and the profile's vless outbound;
     * with [fragment] (the setting AppConfig.PREF_FRAGMENT, chosen by NetTuner.tuneFragment) the
     * outbound dials through a "fragment" outbound that splits the TLS hello.
     */
    internal fun buildCoreConfig(
        profile: ProfileItem,
        socksPort: Int,
        fragment: Boolean = MmkvManager.decodeSettingsBool(AppConfig.PREF_FRAGMENT),
    ): String {
        val params = profile.params
        val network = params["type"] ?: "tcp"
        val security = params["security"] ?: "none"
        val user = JSONObject().put("id", profile.id).put("encryption", params["encryption"] ?: "none")
        params["flow"]?.let { user.put("flow", it) }
        val stream = JSONObject().put("network", network).put("security", security)
        val transport = JSONObject()
        for (key in listOf("path", "host", "mode", "serviceName")) params[key]?.let { transport.put(key, it) }
        params["extra"]?.let { extra -> runCatching { transport.put("extra", JSONObject(extra)) } }
        stream.put("${network}Settings", transport)
        if (security == "tls" || security == "reality") {
            val tls = JSONObject().put("serverName", params["sni"] ?: profile.server)
            params["fp"]?.let { tls.put("fingerprint", it) }
            params["alpn"]?.let { tls.put("alpn", JSONArray(it.split(","))) }
            params["pbk"]?.let { tls.put("publicKey", it) }
            params["sid"]?.let { tls.put("shortId", it) }
            stream.put("${security}Settings", tls)
        }
        val vnext = JSONObject().put("address", profile.server).put("port", profile.serverPort?.toIntOrNull() ?: 443)
            .put("users", JSONArray().put(user))
        val outbound = JSONObject().put("tag", "proxy").put("protocol", "vless")
            .put("settings", JSONObject().put("vnext", JSONArray().put(vnext))).put("streamSettings", stream)
        val outbounds = JSONArray().put(outbound)
        if (fragment) {
            stream.put("sockopt", JSONObject().put("dialerProxy", "fragment"))
            val split = JSONObject().put("packets", "tlshello").put("length", "100-200").put("interval", "10-20")
            outbounds.put(JSONObject().put("tag", "fragment").put("protocol", "freedom")
                .put("settings", JSONObject().put("fragment", split)))
        }
        val inbound = JSONObject().put("tag", "socks").put("listen", "127.0.0.1").put("port", socksPort)
            .put("protocol", "socks").put("settings", JSONObject().put("udp", true))
        val config = JSONObject().put("inbounds", JSONArray().put(inbound)).put("outbounds", outbounds)
        // The ad blocker's hosts (and their subdomains) go nowhere.
        val blocked = AdBlockList.getBlockedHosts()
        if (blocked.isNotEmpty()) {
            outbounds.put(JSONObject().put("tag", "block").put("protocol", "blackhole"))
            val rule = JSONObject().put("type", "field").put("outboundTag", "block")
                .put("domain", JSONArray(blocked.map { "domain:$it" }))
            config.put("routing", JSONObject().put("rules", JSONArray().put(rule)))
        }
        return config.toString()
    }
}
