/*
 * Imports two built-in server share links into their own subscription group. The whole body runs
 * inside runCatching, so any exception from building the text or from AngConfigManager comes back
 * to the caller as a failed Result instead of being thrown into the activity. On success the
 * Result holds whatever importBatchConfig returns.
 */
package com.belvetec.ang.cabinet

import com.belvetec.ang.handler.AngConfigManager

internal fun FastConnectServersActivity.importEmergencyConfig() =
    runCatching {
        val cfg = listOf(
            """vless://00000000-0000-0000-0000-000000000000@front-one.example:443?encryption=none&type=xhttp&path=%2Fchat%2F&host=front-one.example&mode=packet-up&extra=%7B%22mode%22%3A%22packet-up%22%2C%22seqKey%22%3A%22X-Position%22%2C%22sessionKey%22%3A%22X-Route-Session%22%2C%22XPaddingKey%22%3A%22route_%22%2C%22noSSEHeader%22%3Afalse%2C%22noGRPCHeader%22%3Atrue%2C%22seqPlacement%22%3A%22header%22%2C%22uplinkDataKey%22%3A%22%22%2C%22xPaddingBytes%22%3A%2210-20%22%2C%22XPaddingHeader%22%3A%22X-Route%22%2C%22XPaddingMethod%22%3A%22tokenish%22%2C%22uplinkChunkSize%22%3A0%2C%22sessionPlacement%22%3A%22header%22%2C%22uplinkHTTPMethod%22%3A%22GET%22%2C%22xPaddingObfsMode%22%3Atrue%2C%22XPaddingPlacement%22%3A%22header%22%2C%22scMaxBufferedPosts%22%3A30%2C%22scMaxEachPostBytes%22%3A1000000%2C%22uplinkDataPlacement%22%3A%22%22%2C%22scStreamUpServerSecs%22%3A%2220-80%22%7D&security=tls&sni=front-one.example&fp=firefox&alpn=h2%2Chttp%2F1.1#%F0%9F%87%A9%F0%9F%87%AA%20%D0%93%D0%B5%D1%80%D0%BC%D0%B0%D0%BD%D0%B8%D1%8F%20%D0%91%D0%A1%20(%D0%AF%D0%BD%D0%B4%D0%B5%D0%BA%D1%81)""".trimIndent(),
            """vless://00000000-0000-0000-0000-000000000000@front-two.example:443?encryption=none&type=xhttp&path=%2Fmed%2Ffeed%2Fpreview.php&host=front-two.example&mode=packet-up&extra=%7B%22mode%22%3A%22packet-up%22%2C%22xmux%22%3A%7B%22cMaxReuseTimes%22%3A0%2C%22maxConcurrency%22%3A2%2C%22maxConnections%22%3A0%2C%22hKeepAlivePeriod%22%3A45%2C%22hMaxRequestTimes%22%3A%22600-900%22%2C%22hMaxReusableSecs%22%3A%221800-3000%22%7D%2C%22seqKey%22%3A%22chunk_id%22%2C%22xPaddingKey%22%3A%22pid%22%2C%22seqPlacement%22%3A%22query%22%2C%22xPaddingBytes%22%3A%221-4%22%2C%22sessionIDTable%22%3A%22Base62%22%2C%22xPaddingMethod%22%3A%22tokenish%22%2C%22sessionIDLength%22%3A%224-8%22%2C%22uplinkHTTPMethod%22%3A%22GET%22%2C%22xPaddingObfsMode%22%3Atrue%2C%22xPaddingPlacement%22%3A%22query%22%2C%22downloadHTTPMethod%22%3A%22POST%22%2C%22scMaxBufferedPosts%22%3A160%2C%22scMaxEachPostBytes%22%3A%2265536-131072%22%2C%22scMinPostsIntervalMs%22%3A%2240-100%22%7D&security=tls&sni=front-two.example&fp=firefox&alpn=h2%2Chttp%2F1.1#%F0%9F%87%A9%F0%9F%87%AA%20%D0%93%D0%B5%D1%80%D0%BC%D0%B0%D0%BD%D0%B8%D1%8F%20%D0%91%D0%A1%20(%D0%91%D0%B8%D0%BB%D0%B0%D0%B9%D0%BD)""".trimIndent()
        ).joinToString("\n")
        // The links are tagged with EMERGENCY_SUBID rather than the empty subscription id that the
        // regular subscription import passes. This keeps them tied to their own id.
        AngConfigManager.importBatchConfig(cfg, EMERGENCY_SUBID, true)
    }
