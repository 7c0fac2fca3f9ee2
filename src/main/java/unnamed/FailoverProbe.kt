/*
 * Starts one probe per URL on the IO dispatcher with the client chosen by lastDeadline, then
 * awaits them in list order and stops at the first true result; an empty list yields false.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** Probes all failover URLs in parallel and reports whether any of them answered. */
suspend fun probeFailover(lastDeadline: Boolean): Boolean = coroutineScope {
    val dohClient = if (lastDeadline) FailoverManager.ioDispatcher.value else FailoverManager.defaultDispatcher.value
    val urls = FailoverManager.probeUrls
    val probes = urls.map { url -> async(Dispatchers.IO) { dohClient.probe(url) } }
    var reachable = false
    for (probe in probes) {
        if (probe.await()) {
            reachable = true
            break
        }
    }
    // Cancels the probes still running once a result has been found or every probe has been
    // awaited.
    probes.forEach { it.cancel() }
    reachable
}
