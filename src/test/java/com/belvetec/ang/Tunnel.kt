package com.belvetec.ang

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import java.time.Duration
import com.belvetec.ang.service.V2RayVpnService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Plays Android's part for the VPN service in tests: the states the service broadcasts, and each
 * start that the app asks for run on one service instance.
 */
class Tunnel(private val app: Application) {
    val states = mutableListOf<Int>()
    private var controller: ServiceController<V2RayVpnService>? = null
    val service: V2RayVpnService? get() = controller?.get()

    init {
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                states += intent.getIntExtra("key", 0)
            }
        }, IntentFilter(AppConfig.BROADCAST_ACTION_ACTIVITY))
    }

    /** Runs the main looper and any service start asked for meanwhile. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        val start = shadowOf(app).nextStartedService ?: return
        val s = controller ?: Robolectric.buildService(V2RayVpnService::class.java, start).create().also { controller = it }
        s.withIntent(start).startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Idles until [done] holds, for up to [seconds]; Android's clock runs four times as fast meanwhile. */
    fun idleUntil(seconds: Int, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }
}
