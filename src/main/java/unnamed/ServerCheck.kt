package unnamed

import java.net.InetSocketAddress
import java.net.Socket

// The two server checks FastConnectPaymentCoroutine runs for each host, concurrently, into one
// shared result list: an entry host to the connect time in ms, or -1 when the host did not answer.

/** A TCP connect to [host] ("name" or "name:port", port 443 by default) within 1.5 s. */
internal fun testServer(host: String, results: ArrayList<Any?>) = connectCheck(host, results, 1500)

/** The second check: the same connect, given 5 s. */
internal fun retestServer(host: String, results: ArrayList<Any?>) = connectCheck(host, results, 5000)

private fun connectCheck(host: String, results: ArrayList<Any?>, timeoutMs: Int) {
    val name = host.substringBeforeLast(':')
    val port = host.substringAfterLast(':', "443").toIntOrNull() ?: 443
    val start = System.nanoTime()
    val ms = try {
        Socket().use { it.connect(InetSocketAddress(name, port), timeoutMs) }
        (System.nanoTime() - start) / 1_000_000
    } catch (e: Exception) {
        -1L
    }
    synchronized(results) { results.add(host to ms) }
}
