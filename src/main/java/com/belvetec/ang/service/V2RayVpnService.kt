package com.belvetec.ang.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.belvetec.ang.AppConfig
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.V2RayServiceManager
import com.belvetec.ang.util.MessageUtil
import java.io.IOException
import unnamed.FailoverCallback
import unnamed.FailoverManager
import unnamed.Tun2SocksControl

/**
 * The VPN service that runs the tunnel: each start (re)starts it on the selected server, a
 * MSG_STATE_RESTART message restarts a running one, and its state goes to the screens
 * (MSG_STATE_RUNNING, MSG_STATE_START_FAILURE, MSG_STATE_NOT_RUNNING).
 */
class V2RayVpnService : VpnService(), Tun2SocksControl {
    private var vpnInterface: ParcelFileDescriptor? = null

    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.getIntExtra("key", 0) == AppConfig.MSG_STATE_RESTART && V2RayServiceManager.isRunning()) {
                startTunnel()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        V2RayServiceManager.attachService(this)
        ContextCompat.registerReceiver(
            this, messageReceiver, IntentFilter(AppConfig.BROADCAST_ACTION_SERVICE), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startTunnel()
        return START_NOT_STICKY
    }

    // Another VPN took over or the user withdrew the consent.
    override fun onRevoke() {
        stopTunnel()
    }

    override fun onDestroy() {
        runCatching { unregisterReceiver(messageReceiver) }
        if (V2RayServiceManager.isRunning()) stopTunnel()
        V2RayServiceManager.attachService(null)
        super.onDestroy()
    }

    /** The failover monitor's restart: shows its message to the user, then restarts the tunnel. */
    internal val failoverRestart: FailoverCallback = { _, message ->
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        startTunnel()
    }

    /** Starts the tunnel, or restarts it on the now selected server when it runs. */
    private fun startTunnel() {
        stopTun2Socks()
        try {
            startTun2Socks()
            V2RayServiceManager.startCore(vpnInterface!!)
        } catch (e: Exception) {
            Log.e("FastConnect", "tunnel start failed: ${e.message}")
            V2RayServiceManager.stopCore()
            stopTun2Socks()
            MessageUtil.sendMsg2UI(this, AppConfig.MSG_STATE_START_FAILURE, "")
            stopSelf()
            return
        }
        FailoverManager.startMonitor(this, failoverRestart)
        MessageUtil.sendMsg2UI(this, AppConfig.MSG_STATE_RUNNING, "")
    }

    /** Stops the core, closes the VPN interface and ends the service. */
    fun stopTunnel() {
        FailoverManager.stopMonitor()
        V2RayServiceManager.stopCore()
        stopTun2Socks()
        MessageUtil.sendMsg2UI(this, AppConfig.MSG_STATE_NOT_RUNNING, "")
        stopSelf()
    }

    /** Opens the VPN interface that routes the device's traffic (apps in the per-app set stay outside). */
    override fun startTun2Socks() {
        val builder = Builder()
            .setSession(MmkvManager.getSelectServer()?.let { MmkvManager.decodeServerConfig(it)?.remarks } ?: "VPN")
            .setMtu(1500)
            .addAddress("10.10.14.1", 30)
            .addRoute("0.0.0.0", 0)
        MmkvManager.decodeSettingsStringSet(AppConfig.PREF_PER_APP_PROXY_SET)?.forEach {
            runCatching { builder.addDisallowedApplication(it) }
        }
        vpnInterface = builder.establish() ?: throw IOException("VPN consent not given")
    }

    override fun stopTun2Socks() {
        runCatching { vpnInterface?.close() }
        vpnInterface = null
    }
}
