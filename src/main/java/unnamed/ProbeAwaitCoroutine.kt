/*
 * Starts three probes in parallel on the IO dispatcher, one per fallback server. It awaits them in
 * list order and returns true at the first success. It then cancels every probe.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

private const val NUM_PROBES = 3

internal suspend fun CoroutineScope.awaitAnyProbe(slow: Boolean): Boolean {
    val timeoutMs = if (slow) 6000 else 3000
    val probes = ArrayList<Deferred<Boolean>>(NUM_PROBES)
    for (i in 0..NUM_PROBES - 1) {
        // Needs at least NUM_PROBES fallback servers, or the index fails.
        val plan = FailoverManager.fallbackServers[i]
        val (url, port) = plan
        probes += async(Dispatchers.IO) { ProbeWork(port, timeoutMs, url) }
    }
    var result = false
    for (probe in probes) {
        if (probe.await()) {
            result = true
            break
        }
    }
    // After an early break, later probes may still be running.
    for (probe in probes) probe.cancel()
    return result
}
