package unnamed

import android.content.Context
import com.belvetec.ang.handler.MmkvManager
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Kind 7 (ServerListDownloadJob): probes every stored server in [guids] at once by a TCP connect
 * to its node (port 443 when unset, 3 s at most) and gives, for each, (guid, ms) or null when it
 * does not answer.
 */
class SuspendStateMachine(
    private val guids: List<String>,
    private val context: Context?,
    private val completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? =
        guids.map { guid -> scope.async(Dispatchers.IO) { probe(guid)?.let { Pair(guid, it) } } }.awaitAll()

    private fun probe(guid: String): Long? {
        val profile = MmkvManager.decodeServerConfig(guid) ?: return null
        val host = profile.server ?: return null
        val started = System.nanoTime()
        return try {
            Socket().use { it.connect(InetSocketAddress(host, profile.serverPort?.toIntOrNull() ?: 443), 3000) }
            (System.nanoTime() - started) / 1_000_000
        } catch (e: Exception) {
            null
        }
    }
}
