package com.belvetec.ang.cabinet

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.belvetec.ang.handler.V2RayServiceManager

/**
 * "Start on boot" (FastConnectSettingsActivity): after the phone starts, connects the selected
 * server, if the switch is on and Android's VPN consent was given before.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        if (!FastConnectSettingsActivity.isStartOnBoot()) return
        if (VpnService.prepare(context) != null) return
        V2RayServiceManager.startVService(context)
    }
}
