/*
 * Checks that connectViaBootstrap, given base64 links to one listening loopback port and one
 * closed port, ends with the listening node selected, the VPN service running and bootstrap
 * reported active. The call blocks, so it runs on the IO dispatcher while the test thread waits
 * through Tunnel.idleUntil. Afterwards the service is stopped and the listener closed.
 */
package unnamed

import android.util.Base64
import com.belvetec.ang.AppConfig
import com.belvetec.ang.ShadowVpnBuilder
import com.belvetec.ang.Tunnel
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.V2RayServiceManager
import com.tencent.mmkv.MMKV
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class BootstrapVpnTest {
    @Test
    fun comesUpOnTheSecondNodeWhenTheFirstFails() {
        val app = RuntimeEnvironment.getApplication()
        MMKV.initialize(app)
        StubServer.start()
        MMKV.mmkvWithID("fc_settings").encode(AppConfig.PREF_SOCKS_PORT, ServerSocket(0).use { it.localPort }.toString())
        // The port is taken and then closed, so nothing listens on it.
        val dead = ServerSocket(0).use { it.localPort }
        val live = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // "Польша" points at the listening port, and "Германия 2" at the closed one.
        val links = "vless://b@127.0.0.1:${live.localPort}#Польша\nvless://a@127.0.0.1:$dead#Германия 2"
        val tunnel = Tunnel(app)

        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        val up = GlobalScope.async(Dispatchers.IO) {
            BootstrapVpn.connectViaBootstrap(app, Base64.encodeToString(links.toByteArray(), Base64.NO_WRAP))
        }
        // idleUntil is given 60 and the completion check, and its result must be true.
        assertTrue(tunnel.idleUntil(60) { up.isCompleted })

        // getCompleted may only be read once the deferred is complete, which the line above
        // asserts.
        assertTrue(up.getCompleted())
        assertEquals("Польша", MmkvManager.decodeServerConfig(MmkvManager.getSelectServer()!!)!!.remarks)
        assertTrue(V2RayServiceManager.isRunning() && BootstrapVpn.isBootstrapActive())
        V2RayServiceManager.stopVService(app)
        live.close()
    }
}
