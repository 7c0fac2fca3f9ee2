/*
 * One Robolectric test: with a tunnel running to a local socket, switching off an installed app on
 * the per-app screen stores its package in the per-app set and restarts the running tunnel. The
 * Tunnel helper records state messages in order, so the restart shows as a second running state
 * after the first.
 */
package com.belvetec.ang.cabinet

import android.Manifest
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvetec.ang.AppConfig
import com.belvetec.ang.R
import com.belvetec.ang.ShadowVpnBuilder
import com.belvetec.ang.Tunnel
import com.belvetec.ang.handler.AngConfigManager
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.V2RayServiceManager
import com.tencent.mmkv.MMKV
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class FastConnectPerAppActivityTest {
    @Test
    fun excludingAnAppSavesItAndRestartsTheRunningTunnel() {
        val app = RuntimeEnvironment.getApplication()
        // Initialised first, because the steps that follow read and write MMKV stores.
        MMKV.initialize(app)
        val pkg = "org.example.browser"
        // The package requests INTERNET, and it is the one row the screen is expected to list.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            requestedPermissions = arrayOf(Manifest.permission.INTERNET)
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = "Browser" }
        })
        // Port 0 picks a free port on loopback, with a backlog of 50. The listening socket makes
        // the imported node reachable and is closed at the end.
        val node = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // A free port for SOCKS is found by opening and closing a throwaway socket, then stored as
        // a string.
        MMKV.mmkvWithID("fc_settings").encode(AppConfig.PREF_SOCKS_PORT, ServerSocket(0).use { it.localPort }.toString())
        AngConfigManager.importBatchConfig("vless://id@127.0.0.1:${node.localPort}#Node", "", true)
        val tunnel = Tunnel(app)
        V2RayServiceManager.startVService(app)
        tunnel.idle()
        assertEquals(listOf(AppConfig.MSG_STATE_RUNNING), tunnel.states)

        val screen = Robolectric.buildActivity(FastConnectPerAppActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.fc_pa_list)
        // Waits, within the limit of 10 given to idleUntil, for exactly one row: the installed
        // package.
        assertTrue(tunnel.idleUntil(10) { list.childCount == 1 })
        val row = list.getChildAt(0)
        assertEquals(pkg, row.findViewById<TextView>(R.id.fc_pa_pkg).text)
        row.findViewById<FcToggle>(R.id.fc_pa_toggle).performClick()
        tunnel.idle()

        assertEquals(setOf(pkg), MmkvManager.decodeSettingsStringSet(AppConfig.PREF_PER_APP_PROXY_SET))
        // Two running states: the first start, then the restart that followed the change.
        assertEquals(listOf(AppConfig.MSG_STATE_RUNNING, AppConfig.MSG_STATE_RUNNING), tunnel.states)
        assertEquals("ВЫБРАНО 1 ИЗ 1", screen.findViewById<TextView>(R.id.fc_pa_count).text)
        // The tunnel is stopped and the socket closed so that neither outlives the test.
        V2RayServiceManager.stopVService(app)
        node.close()
    }
}
