package com.belvetec.ang.util

import java.net.HttpURLConnection
import java.net.URL

object HttpUtil {

    /**
     * GETs [url] (redirects followed) and returns the body; [timeout] in ms for connect and read,
     * [userAgent] null for the default. An HTTP error or a network failure throws.
     */
    fun getUrlContentWithUserAgent(url: String, userAgent: String?, timeout: Int): String? {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = timeout
            conn.readTimeout = timeout
            conn.instanceFollowRedirects = true
            if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent)
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }
}
