package com.belvetec.ang.cabinet

import android.util.Base64
import com.belvetec.ang.util.HttpUtil

/** A subscription's content: fetched from its URL, and the share links read out of it. */
object SubscriptionUtil {

    /** The body served at [url] (20 s timeout); null when it cannot be fetched. */
    fun contentFromUrl(url: String): String? =
        runCatching { HttpUtil.getUrlContentWithUserAgent(url, null, 20000) }.getOrNull()

    /**
     * The share links in [content]: the text itself when it holds links, else its base64 decoding
     * (standard, then URL-safe) when that does; null when it holds none.
     */
    fun tryDecodeSubscriptionContent(content: String?): String? {
        val text = content?.trim().orEmpty()
        if (text.isEmpty()) return null
        if (text.contains("://")) return text
        for (flags in intArrayOf(Base64.DEFAULT, Base64.URL_SAFE)) {
            val decoded = runCatching { String(Base64.decode(text, flags), Charsets.UTF_8) }.getOrNull()
            if (decoded != null && decoded.contains("://")) return decoded.trim()
        }
        return null
    }
}
