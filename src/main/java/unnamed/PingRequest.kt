package unnamed

import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket

/**
 * A TCP ping of [host]:[port], through [proxy] when one is given: [attempts] connects of at most
 * 3 s each.
 */
class PingRequest(private val port: Int, private val attempts: Int, private val proxy: Proxy?, private val host: String) {
    /** The fastest connect in ms, or -1 when none succeeded. */
    fun fetchMeasurement(): Int {
        var best = -1
        repeat(maxOf(1, attempts)) {
            val start = System.nanoTime()
            val ok = runCatching {
                (if (proxy != null) Socket(proxy) else Socket()).use { it.connect(InetSocketAddress(host, port), 3000) }
            }.isSuccess
            val ms = ((System.nanoTime() - start) / 1_000_000).toInt()
            if (ok && (best < 0 || ms < best)) best = ms
        }
        return best
    }
}
