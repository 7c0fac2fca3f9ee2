package com.belvetec.ang

import android.os.Looper
import com.belvetec.ang.handler.AngConfigManager
import com.belvetec.ang.handler.MmkvManager
import com.tencent.mmkv.MMKV
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.FailoverManager

@RunWith(RobolectricTestRunner::class)
class FailoverTest {
    @Test
    fun aDeadNodeIsLeftForARegularOneThatAnswersBeforeAPaidOne() {
        val app = RuntimeEnvironment.getApplication()
        MMKV.initialize(app)
        MmkvManager.decodeAllServerList().forEach { MmkvManager.removeServer(it) }
        val paid = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { live ->
            val deadPort = ServerSocket(0).use { it.localPort }
            AngConfigManager.importBatchConfig(
                "vless://a@127.0.0.1:$deadPort#Dead\nvless://c@127.0.0.1:${paid.localPort}#БС-Paid\nvless://b@127.0.0.1:${live.localPort}#Live", "", true
            )
            MmkvManager.setSelectServer(MmkvManager.decodeAllServerList().first { MmkvManager.decodeServerConfig(it)!!.remarks == "Dead" })
            val restarts = mutableListOf<String>()
            val failover = CoroutineScope(Dispatchers.IO).async { FailoverManager.runFailover(app) { _, message -> restarts += message } }
            while (!failover.isCompleted) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertTrue(runBlocking { failover.await() })
            assertEquals("Live", MmkvManager.decodeServerConfig(MmkvManager.getSelectServer()!!)!!.remarks)
            assertEquals(1, restarts.size)
        }
        paid.close()
        MmkvManager.decodeAllServerList().forEach { MmkvManager.removeServer(it) }
    }
}
