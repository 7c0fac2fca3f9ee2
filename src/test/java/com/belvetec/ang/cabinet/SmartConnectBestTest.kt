/*
 * Checks that choosing the best profile, and probing the whole server list, keep a server that
 * accepts connections and drop one that refuses them. One loopback socket listens during the test,
 * and the other port is taken and released at once, so nothing answers there.
 */
package com.belvetec.ang.cabinet

import com.belvetec.ang.handler.AngConfigManager
import com.belvetec.ang.handler.MmkvManager
import com.tencent.mmkv.MMKV
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.ServerListDownloadJob

@RunWith(RobolectricTestRunner::class)
class SmartConnectBestTest {
    @Test
    fun picksTheServerThatAnswers() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        MMKV.initialize(app)
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { live ->
            val deadPort = ServerSocket(0).use { it.localPort }
            AngConfigManager.importBatchConfig(
                "vless://a@127.0.0.1:$deadPort#Dead\nvless://b@127.0.0.1:${live.localPort}#Live", "", true
            )
            // The selected server is the starting point for the pick.
            val best = pickBestProfile(app, MmkvManager.selectServer!!)
            assertEquals("Live", MmkvManager.decodeServerConfig(best!!.guid)!!.remarks)
            // The probe of all servers keeps only those that answer.
            assertEquals(listOf(best.guid), (ServerListDownloadJob(app).invoke(this) as List<*>).map { (it as Pair<*, *>).first })
        }
    }
}
