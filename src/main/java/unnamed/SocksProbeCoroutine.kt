/*
 * Checks that a local SOCKS proxy on the given port really relays traffic: first a plain TCP
 * connect to the loopback port, then an HTTPS HEAD request sent through it. Any HTTP status counts
 * as success; every failure returns false.
 */
package unnamed

import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class SocksProbeCoroutine(
    private val port : Int
){
    /**
     * Возвращает true если open И round-trip через SOCKS вернул HTTP-код.
     * Любая ошибка/таймаут ⇒ false.
     */
    suspend fun probe() : Boolean {
        //1. дешёвая проверка: порт вообще принимает соединения
        val open = runCatching {
            // The socket closes at once, since only acceptance within 800 ms matters.
            Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 800) }
        }.isSuccess
        if (!open) return false

        //2. боевая: HEAD https://api.telegram.org/ через SOCKS
        val config = OkHttpClient.Builder()
        val proxy = Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", port))
        //смена прокси сбрасывает закэшированные маршруты
        config.proxy(proxy)
        val unit = TimeUnit.SECONDS
        config.connectTimeout(4L, unit)
        config.readTimeout(4L, unit)
        // The 5 s cap covers the whole call, below connect plus read (8 s).
        config.callTimeout(5L, unit)
        // No retry, so one failed route means a false result.
        config.retryOnConnectionFailure(false)
        val client = config.build()
        val status = runCatching {
            val builder = Request.Builder()
            builder.url("https://api.telegram.org/")
            builder.method("HEAD", null)
            client.newCall(builder.build()).execute().use { it.code }
        }

        //200/400/404 okay, главное http разговор состоялся
        if (status.getOrDefault(0) > 0) {
            ProbeLogger.log("  round-trip \u0447\u0435\u0440\u0435\u0437 SOCKS OK (HTTP ${status.getOrNull()}) \u2014 \u043d\u043e\u0434\u0430 \u0440\u0435\u0430\u043b\u044c\u043d\u043e \u0436\u0438\u0432\u0430\u044f \u2713")
            return true
        }
        // Fixed fallback text when the exception has no message.
        val message = status.exceptionOrNull()?.message ?: "\u043d\u0435\u0442"
        ProbeLogger.log("  round-trip \u0447\u0435\u0440\u0435\u0437 SOCKS \u041d\u0415\u0422 \u041e\u0422\u0412\u0415\u0422\u0410: ${message} (\u043e\u0434\u043d\u043e\u0431\u043e\u043a\u0430\u044f/\u0431\u0438\u0442\u0430\u044f \u043d\u043e\u0434\u0430?)")
        return false
    }
}
