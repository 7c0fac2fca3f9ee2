package unnamed

import android.widget.TextView
import com.belvetec.ang.dto.ProfileItem
import com.belvetec.ang.tv.TvServerListActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspend bodies of server probes, [kind] picks one. 9: the ping of one TV server tile, a TCP
 * connect to the server off the main thread (a missing port counts as 443), shown in the tile's label.
 */
class SuspendStateMachine private constructor(
    private val kind: Int,
    private val target: Any?,
    private val key: Any?,
    private val arg: Any?,
) : suspend (CoroutineScope) -> Any? {
    constructor(activity: TvServerListActivity, guid: String, profile: ProfileItem, completion: Continuation<*>?, kind: Int) :
        this(kind, activity, guid, profile)

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val activity = target as TvServerListActivity
        val ms = withContext(Dispatchers.IO) {
            val profile = arg as ProfileItem
            val host = profile.server.orEmpty()
            val port = profile.serverPort?.toIntOrNull() ?: 443
            if (host.isEmpty() || port <= 0) -1 else PingRequest(port, 1, null, host).fetchMeasurement()
        }
        // The grid may have been rebuilt meanwhile; a tile no longer shown is skipped.
        val label = activity.pingLabels[key] as? TextView ?: return Unit
        label.text = if (ms >= 0) "$ms ms" else "—"
        return Unit
    }
}
