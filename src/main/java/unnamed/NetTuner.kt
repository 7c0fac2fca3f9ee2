package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.belvetec.ang.handler.MmkvManager
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

object NetTuner {
    private const val PING_TIMEOUT_MS = 3000

    /**
     * The server with the fastest TCP connect to its node (port 443 when unset), all servers
     * probed at once; those in [blacklist] are left out, and on equal times [current] wins.
     * Null when none answers.
     */
    suspend fun pickBestProfileWithDefaults(
        context: Context,
        current: String? = null,
        blacklist: Collection<String> = emptySet(),
    ): ServerResult? = coroutineScope {
        MmkvManager.decodeAllServerList().filter { it !in blacklist }
            .map { guid -> async(Dispatchers.IO) { tcpPing(guid)?.let { ServerResult(guid, it) } } }
            .awaitAll().filterNotNull()
            .minWithOrNull(compareBy<ServerResult> { it.ping }.thenBy { if (it.guid == current) 0 else 1 })
    }

    private fun tcpPing(guid: String): Long? {
        val profile = MmkvManager.decodeServerConfig(guid) ?: return null
        val host = profile.server ?: return null
        val started = System.nanoTime()
        return try {
            Socket().use { it.connect(InetSocketAddress(host, profile.serverPort?.toIntOrNull() ?: 443), PING_TIMEOUT_MS) }
            (System.nanoTime() - started) / 1_000_000
        } catch (e: Exception) {
            null
        }
    }

    fun showToast(context: Context, text: String, isLongDuration: Boolean = false) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, text, if (isLongDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }
    }
}
