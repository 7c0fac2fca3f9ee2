/*
 * Runs the real tunnel end to end on loopback. A vless link pointing at a local listener is
 * imported, the VPN service is created by hand under Robolectric, and traffic passes through the
 * core's SOCKS port to a second local listener. Activity broadcasts are collected to check the
 * running and stopped states. The test also checks that an ad host is refused by the core's rules
 * until ad blocking is switched off on the settings screen, which restarts the tunnel. A second
 * test checks how AdBlockList's host list follows its MMKV switches.
 */
package com.belvetec.ang.handler

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.belvetec.ang.AppConfig
import com.belvetec.ang.ShadowVpnBuilder
import com.belvetec.ang.cabinet.FastConnectSettingsActivity
import com.belvetec.ang.cabinet.ScreenDriver.tap
import com.belvetec.ang.service.V2RayVpnService
import com.tencent.mmkv.MMKV
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.AdBlockList
import unnamed.FailoverManager

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class V2RayServiceManagerTest {
    @Test
    fun startRunsTheCoreOnLoopbackAndStopEndsIt() {
        val app = RuntimeEnvironment.getApplication()
        MMKV.initialize(app)
        val loopback = InetAddress.getLoopbackAddress()
        // node is the address the imported link points at; target is where the proxied connection
        // lands.
        val node = ServerSocket(0, 50, loopback)
        val target = ServerSocket(0, 50, loopback)
        // A socket is opened and closed to obtain a free port, which is stored as the SOCKS port
        // setting before the import and start.
        val socksPort = ServerSocket(0).use { it.localPort }
        MMKV.mmkvWithID("fc_settings").encode(AppConfig.PREF_SOCKS_PORT, socksPort.toString())
        AngConfigManager.importBatchConfig("vless://id@127.0.0.1:${node.localPort}?security=none#Node", "", true)
        val states = mutableListOf<Int>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                // Records the "key" extra of each broadcast, 0 when it is absent.
                states += intent.getIntExtra("key", 0)
            }
        }, IntentFilter(AppConfig.BROADCAST_ACTION_ACTIVITY))

        assertTrue(V2RayServiceManager.startVService(app))
        // startVService only asks for the service; the started intent is taken here and the
        // service is created and started with it.
        Robolectric.buildService(V2RayVpnService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(AppConfig.MSG_STATE_RUNNING), states)
        assertTrue(V2RayServiceManager.isRunning())
        // The running tunnel is watched by the failover monitor until it stops.
        assertTrue(FailoverManager.monitoring)

        val socks = Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", socksPort))
        // Accepts one connection, writes "ok" and closes it, so readText on the proxied socket
        // ends.
        thread { target.accept().use { it.getOutputStream().write("ok".toByteArray()) } }
        Socket(socks).use {
            it.connect(InetSocketAddress("127.0.0.1", target.localPort), 5000)
            assertEquals("ok", it.getInputStream().bufferedReader().readText())
        }
        // Nothing in this test listens at this address, so the proxied connect must fail.
        assertThrows(SocketException::class.java) {
            Socket(socks).use { it.connect(InetSocketAddress("192.0.2.1", 80), 5000) }
        }

        // The ad blocker's hosts are refused by the core's rules.
        val refused = assertThrows(SocketException::class.java) {
            Socket(socks).use { it.connect(InetSocketAddress.createUnresolved("ads.doubleclick.net", 80), 5000) }
        }
        // "ruleset" in the message separates a rule refusal from an ordinary connect failure.
        assertTrue(refused.message!!.contains("ruleset"))

        // Turned off on the «Ещё» screen, ad blocking ends: the tunnel restarts and the core refuses the name no more.
        val more = Robolectric.buildActivity(FastConnectSettingsActivity::class.java).setup()
        more.get().tap("Блокировать рекламу")
        shadowOf(Looper.getMainLooper()).idle()
        // A second RUNNING broadcast after the tap shows that the tunnel restarted.
        assertEquals(listOf(AppConfig.MSG_STATE_RUNNING, AppConfig.MSG_STATE_RUNNING), states)
        val unresolved = assertThrows(SocketException::class.java) {
            Socket(socks).use { it.connect(InetSocketAddress.createUnresolved("ads.doubleclick.net", 80), 5000) }
        }
        // The name still fails to connect, but no longer because of the rules.
        assertFalse(unresolved.message!!.contains("ruleset"))
        more.destroy()

        V2RayServiceManager.stopVService(app)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AppConfig.MSG_STATE_NOT_RUNNING, states.last())
        assertFalse(V2RayServiceManager.isRunning())
        assertFalse(FailoverManager.monitoring)
        node.close()
        target.close()
    }

    @Test
    fun blockedHostsFollowTheSwitches() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
        val switches = MMKV.mmkvWithID("fc_adblocker")
        switches.encode("block_trackers", false)
        // With trackers off, the list holds the ad host and lacks the tracker host. Equal list and
        // set sizes show that no entry is repeated.
        val ads = AdBlockList.getBlockedHosts()
        assertTrue("doubleclick.net" in ads && "mc.yandex.ru" !in ads)
        assertEquals(ads.size, ads.toSet().size)
        switches.encode("block_trackers", true)
        assertTrue("mc.yandex.ru" in AdBlockList.getBlockedHosts())
        switches.encode("enabled", false)
        assertTrue(AdBlockList.getBlockedHosts().isEmpty())
        // Set back on, so that later code reading this switch finds it enabled.
        switches.encode("enabled", true)
    }
}
