package unnamed

import android.content.Context
import android.widget.TextView
import com.belvetec.ang.dto.ProfileItem
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.tv.TvServerListActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

/**
 * Suspend bodies of server probes, [kind] picks one; each probe is a TCP connect to the node (port
 * 443 when unset, 3 s at most).
 * 7 (ServerListDownloadJob): probes every stored server in the guid list at once and gives, for
 * each, (guid, ms) or null when it does not answer.
 * 9: the ping of one TV server tile, shown in the tile's label.
 */
class ServerPingLambda private constructor(
    private val kind: Int,
    private val target: Any?,
    private val key: Any?,
    private val arg: Any?,
) : suspend (CoroutineScope) -> Any? {
    constructor(guids: List<String>, context: Context?, completion: Continuation<*>?, kind: Int) :
        this(kind, context, guids, null)

    constructor(activity: TvServerListActivity, guid: String, profile: ProfileItem, completion: Continuation<*>?, kind: Int) :
        this(kind, activity, guid, profile)

    override suspend fun invoke(scope: CoroutineScope): Any? {
        if (kind == 7) {
            @Suppress("UNCHECKED_CAST")
            return (key as List<String>).map { guid ->
                scope.async(Dispatchers.IO) { MmkvManager.decodeServerConfig(guid)?.let(::probe)?.let { Pair(guid, it) } }
            }.awaitAll()
        }
        val activity = target as TvServerListActivity
        val ms = withContext(Dispatchers.IO) { probe(arg as ProfileItem) ?: -1L }
        // The grid may have been rebuilt meanwhile; a tile no longer shown is skipped.
        val label = activity.pingLabels[key] as? TextView ?: return Unit
        label.text = if (ms >= 0) "$ms ms" else "—"
        return Unit
    }

    private fun probe(profile: ProfileItem): Long? {
        val host = profile.server?.takeIf { it.isNotEmpty() } ?: return null
        return PingRequest(profile.serverPort?.toIntOrNull() ?: 443, 1, null, host).fetchMeasurement().takeIf { it >= 0 }?.toLong()
    }
}
