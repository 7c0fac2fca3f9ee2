/*
 * Tests the failover logic against real loopback sockets. Servers are imported as vless links to
 * ports that either listen or were closed at once. The VPN service is built by hand through
 * Robolectric, with the VPN builder shadowed, and each outcome is read back from the stored
 * selection, the latest toast, the running flag or the monitor's restart messages. The third test
 * drives the monitor's loop on virtual time. Every test first removes all stored servers, so none
 * left by another test is counted, and removes them again at its end.
 */
package com.belvetec.ang

import android.os.Looper
import com.belvetec.ang.handler.AngConfigManager
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.V2RayServiceManager
import com.belvetec.ang.service.V2RayVpnService
import com.tencent.mmkv.MMKV
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import unnamed.FailoverManager
import unnamed.NetTuner
import unnamed.runMonitor

/**
 * The shadowed VpnService.Builder lets the service reach establish and get a descriptor under
 * Robolectric.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class FailoverTest {
    @Test
    fun aDeadNodeIsLeftForARegularOneThatAnswersBeforeAPaidOne() {
        val app = RuntimeEnvironment.getApplication()
        MMKV.initialize(app)
        MmkvManager.decodeAllServerList().forEach { MmkvManager.removeServer(it) }
        // Binding port 0 and closing the socket yields a port that was free a moment ago; stored
        // as the SOCKS port, it keeps the tunnel's local proxy off ports already in use.
        MMKV.mmkvWithID("fc_settings").encode(AppConfig.PREF_SOCKS_PORT, ServerSocket(0).use { it.localPort }.toString())
        // The paid node stays open past the use block below and is closed only after the
        // assertions, so it answers for the whole failover.
        val paid = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { live ->
            val deadPort = ServerSocket(0).use { it.localPort }
            // One newline-separated batch in the order Dead, Paid, Live: Paid comes before Live in
            // the list, yet Live is expected, so the choice does not follow import order.
            AngConfigManager.importBatchConfig(
                "vless://a@127.0.0.1:$deadPort#Dead\nvless://c@127.0.0.1:${paid.localPort}#БС-Paid\nvless://b@127.0.0.1:${live.localPort}#Live", "", true
            )
            // Dead is selected by its remarks, so the failover starts from a node whose port
            // refuses connections.
            MmkvManager.setSelectServer(MmkvManager.decodeAllServerList().first { MmkvManager.decodeServerConfig(it)!!.remarks == "Dead" })
            V2RayServiceManager.startVService(app)
            // startVService only records a start request; the service is built from that intent
            // and its create and startCommand are run here.
            val service = Robolectric.buildService(V2RayVpnService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
            // The failover runs off the main thread and gets the service's restart hook to switch
            // nodes with.
            val failover = CoroutineScope(Dispatchers.IO).async { FailoverManager.runFailover(app, service.failoverRestart) }
            // Work posted to the main looper, the toast among it, runs only when the looper is
            // idled, so it is idled every 20 ms until the async job ends.
            while (!failover.isCompleted) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            // The job has already completed here; runBlocking only fetches its Boolean result.
            assertTrue(runBlocking { failover.await() })
            assertEquals("Live", MmkvManager.decodeServerConfig(MmkvManager.getSelectServer()!!)!!.remarks)
            // The toast names the node that was switched to.
            assertEquals("Переключаемся на Live…", ShadowToast.getTextOfLatestToast())
            assertTrue(V2RayServiceManager.isRunning())
            // Stopped here so a later test does not find the service running.
            V2RayServiceManager.stopVService(app)
        }
        paid.close()
        MmkvManager.decodeAllServerList().forEach { MmkvManager.removeServer(it) }
    }

    @Test
    fun aHealthyNodeStaysWithSmartConnectOn() {
        val app = RuntimeEnvironment.getApplication()
        MMKV.initialize(app)
        // The stub server is started for this test because, with smart connect on, the check
        // reaches addresses set on this machine.
        StubServer.start()
        MmkvManager.decodeAllServerList().forEach { MmkvManager.removeServer(it) }
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { live ->
            AngConfigManager.importBatchConfig("vless://a@127.0.0.1:${live.localPort}#Live", "", true)
            val guid = MmkvManager.decodeAllServerList().single()
            MmkvManager.setSelectServer(guid)
            V2RayServiceManager.startVService(app)
            Robolectric.buildService(V2RayVpnService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
            // Ordinary traffic and the smart check's addresses (the setting's, on this machine) pass.
            assertTrue(runBlocking { FailoverManager.checkAndFailover(app, true) })
            // With the check passed, the selected node is not recorded as failing the smart check.
            assertFalse(NetTuner.isSmartFailed(guid))
            V2RayServiceManager.stopVService(app)
        }
        MmkvManager.decodeAllServerList().forEach { MmkvManager.removeServer(it) }
    }

    /** The monitor's own loop, on virtual time: its waits pass at once, the restart pause is real time. */
    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun aNetworkChangeRestartsTheDeadTunnelOnceThePauseIsOverAndNotWithinIt() = runTest {
        val app = RuntimeEnvironment.getApplication()
        MMKV.initialize(app)
        // A test dispatcher on runTest's scheduler lets main-dispatcher coroutines in the monitor
        // move with advanceTimeBy; it is undone by resetMain at the end.
        Dispatchers.setMain(StandardTestDispatcher(testScheduler))
        MmkvManager.decodeAllServerList().forEach { MmkvManager.removeServer(it) }
        val deadPort = ServerSocket(0).use { it.localPort }
        AngConfigManager.importBatchConfig("vless://a@127.0.0.1:$deadPort#Dead", "", true)
        // No restart has happened yet in this process (another test may have made one).
        FailoverManager::class.java.getDeclaredField("lastResetTime").apply { isAccessible = true }.setLong(null, 0L)
        val restarts = mutableListOf<String>()
        // Launched in backgroundScope so runTest does not wait for the endless loop; every restart
        // message the callback gets is collected.
        val monitor = backgroundScope.launch { runMonitor(app, 120_000L, 3) { _, message -> restarts += message } }

        FailoverManager.networkChanged = true
        advanceTimeBy(20_000L)
        // Twenty virtual seconds after the first change, exactly one restart with the
        // network-change message has happened.
        assertEquals(listOf("Сеть изменилась — переподключаемся…"), restarts)

        FailoverManager.networkChanged = true
        advanceTimeBy(30_000L)
        // Only a few real milliseconds have passed since the first restart, so the second change
        // falls within the pause and the count stays at one.
        assertEquals(1, restarts.size)
        // The monitor is cancelled before the main dispatcher is reset.
        monitor.cancel()
        Dispatchers.resetMain()
        MmkvManager.decodeAllServerList().forEach { MmkvManager.removeServer(it) }
    }
}
