package com.belvetec.ang.handler

import android.net.Uri
import android.util.Base64
import com.belvetec.ang.dto.ProfileItem
import com.belvetec.ang.dto.SubscriptionCache
import com.belvetec.ang.util.HttpUtil
import java.util.UUID

object AngConfigManager {

    /**
     * Imports [server]: share links one per line, plain or base64 of such lines. A `vless://` line
     * becomes a server under [subid]; an `http(s)://` line is a subscription URL, whose content
     * replaces that subscription's servers ([subid] is its id, or with "" the id of the
     * subscription with that URL, else a new one). Other lines are skipped. Without [append] the
     * servers under [subid] are removed first. A link already stored (under any subid) is not stored
     * again, so a list imported by two paths (a subscription URL, its content) is not doubled. When
     * no server is selected, the first imported one is. Returns (servers imported, subscriptions
     * imported).
     */
    fun importBatchConfig(server: String?, subid: String, append: Boolean): Pair<Int, Int> {
        if (!append) MmkvManager.removeServerViaSubid(subid)
        var servers = 0
        var subscriptions = 0
        var first: String? = null
        val stored = MmkvManager.decodeAllServerList().mapNotNullTo(HashSet()) { MmkvManager.decodeServerConfig(it)?.copy(subscriptionId = "") }
        for (line in decodeContent(server.orEmpty().trim()).lines().map { it.trim() }) {
            if (line.startsWith("http://", true) || line.startsWith("https://", true)) {
                servers += importSubscription(line, subid)
                subscriptions++
            } else if (line.startsWith("vless://", true)) {
                val profile = parseVless(line, subid) ?: continue
                if (!stored.add(profile.copy(subscriptionId = ""))) continue
                val guid = UUID.randomUUID().toString().replace("-", "")
                MmkvManager.encodeServerConfig(guid, profile)
                if (first == null) first = guid
                servers++
            }
        }
        val selected = MmkvManager.getSelectServer()
        if (first != null && (selected == null || MmkvManager.decodeServerConfig(selected) == null)) {
            MmkvManager.setSelectServer(first)
        }
        return Pair(servers, subscriptions)
    }

    private fun importSubscription(url: String, subid: String): Int {
        val guid = subid.ifEmpty {
            MmkvManager.decodeSubscriptions().firstOrNull { it.url == url }?.guid
                ?: UUID.randomUUID().toString().replace("-", "")
        }
        // Fetched before anything is removed, so a failed fetch keeps the old servers.
        val content = HttpUtil.getUrlContentWithUserAgent(url, null, 20000)
        MmkvManager.encodeSubscription(SubscriptionCache(guid, url))
        MmkvManager.removeServerViaSubid(guid)
        if (content.isNullOrBlank()) return 0
        return importBatchConfig(content, guid, true).first
    }

    /** Text with no share link in it is tried as base64 (standard, then URL-safe). */
    private fun decodeContent(text: String): String {
        if (text.contains("://")) return text
        for (flags in intArrayOf(Base64.DEFAULT, Base64.URL_SAFE)) {
            val decoded = runCatching { String(Base64.decode(text, flags), Charsets.UTF_8) }.getOrNull()
            if (decoded != null && decoded.contains("://")) return decoded
        }
        return text
    }

    /** `vless://id@host:port?query#remarks`; null when the id, host or port is missing. */
    private fun parseVless(link: String, subid: String): ProfileItem? {
        val body = link.substring("vless://".length)
        val remarks = body.substringAfter('#', "").takeIf { it.isNotEmpty() }?.let { Uri.decode(it) }
        val main = body.substringBefore('#')
        val authority = main.substringBefore('?').trimEnd('/')
        val query = main.substringAfter('?', "")
        val id = Uri.decode(authority.substringBeforeLast('@', ""))
        val hostPort = authority.substringAfterLast('@')
        val host = hostPort.substringBeforeLast(':', "").removeSurrounding("[", "]")
        val port = hostPort.substringAfterLast(':', "")
        if (id.isEmpty() || host.isEmpty() || port.toIntOrNull() == null) return null
        val params = query.split('&').filter { '=' in it }
            .associate { Uri.decode(it.substringBefore('=')) to Uri.decode(it.substringAfter('=')) }
        return ProfileItem(remarks ?: "$host:$port", host, port, id, subid, params)
    }
}
