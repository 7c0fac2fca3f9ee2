package com.belvetec.ang.cabinet

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Pings every server concurrently and pairs each guid with its result
internal suspend fun FastConnectServersActivity.pingAllServers(
    snapshot: List<FastConnectServersActivity.ServerItem>
): List<Pair<String, Int>> {
    // coroutineScope waits for every ping. awaitAll keeps results in snapshot order, and one
    // failing ping cancels the others.
    return coroutineScope {
        snapshot.map { s ->
            async { s.guid to pingTcp(s.address, s.port) }
        }.awaitAll()
    }
}
