/*
 * Checks that importBatchConfig accepts either base64-encoded or plain newline-separated links,
 * and stores them under the given subscription id. Links already stored are not imported again
 * under another id. Stored remarks and parameters come out percent-decoded, and the first imported
 * server becomes the selected one.
 */
package com.belvetec.ang.handler

import android.util.Base64
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AngConfigManagerTest {
    /**
     * Two vless links with an all-zero id; the first carries a percent-encoded fragment and path
     * that the test expects to be decoded.
     */
    private val links = listOf(
        "vless://00000000-0000-0000-0000-000000000000@edge1.vpn-service.example:443?encryption=none&type=xhttp&path=%2Fchat%2F&security=tls&sni=edge1.vpn-service.example#%F0%9F%87%A9%F0%9F%87%AA%20%D0%93%D0%B5%D1%80%D0%BC%D0%B0%D0%BD%D0%B8%D1%8F%20%D0%91%D0%A1%20(%D0%AF%D0%BD%D0%B4%D0%B5%D0%BA%D1%81)",
        "vless://00000000-0000-0000-0000-000000000000@edge2.vpn-service.example:8443?encryption=none&type=tcp#%D0%9F%D0%BE%D0%BB%D1%8C%D1%88%D0%B0",
    ).joinToString("\n")

    @Before
    fun setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
    }

    @Test
    fun importsLinksUnderTheSubidOnce() {
        // NO_WRAP keeps the encoded payload free of line breaks.
        val base64 = Base64.encodeToString(links.toByteArray(), Base64.NO_WRAP)
        assertEquals(Pair(2, 0), AngConfigManager.importBatchConfig(base64, "fc_bootstrap", true))
        // The same links again, by another path: already stored, so not doubled.
        assertEquals(Pair(0, 0), AngConfigManager.importBatchConfig(links, "restore", true))

        // The order of the returned list follows the order of the links, so index 0 is the first
        // link.
        val bootstrap = MmkvManager.decodeServerList("fc_bootstrap")
        assertEquals(2, bootstrap.size)
        assertEquals(0, MmkvManager.decodeServerList("restore").size)
        val first = MmkvManager.decodeServerConfig(bootstrap[0])!!
        assertEquals("🇩🇪 Германия БС (Яндекс)", first.remarks)
        assertEquals("edge1.vpn-service.example", first.server)
        assertEquals("443", first.serverPort)
        // "%2Fchat%2F" in the link decodes to "/chat/".
        assertEquals("/chat/", first.params["path"])
        assertEquals("Польша", MmkvManager.decodeServerConfig(bootstrap[1])!!.remarks)
        assertEquals(bootstrap[0], MmkvManager.selectServer)
    }
}
