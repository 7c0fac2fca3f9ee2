package unnamed

import android.view.View
import android.widget.TextView
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.tv.TvServerListActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The TV server list's refresh (kind 5): imports the account's servers (UpdateCoroutine kind 2)
 * off the main thread, then ends the "updating" look and redraws the tiles.
 */
class UpdatingCoroutine(
    private val progress: View,
    private val tag: TextView,
    private val refresh: View,
    private val activity: TvServerListActivity,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val ok = withContext(Dispatchers.IO) {
            runCatching { keepingSelectedServer { UpdateCoroutine(activity, null, 2).invokeSuspend(Unit) } }.isSuccess
        }
        progress.visibility = View.GONE
        refresh.isEnabled = true
        tag.text = if (ok) "Список обновлён" else "Не удалось обновить"
        activity.loadServers()
    }
}

/**
 * Runs an import that renews the servers' ids, then selects again the server of the name that
 * was selected; when none has that name, the import's own choice stays.
 */
internal fun <T> keepingSelectedServer(import: () -> T): T {
    val name = MmkvManager.getSelectServer()?.let { MmkvManager.decodeServerConfig(it)?.remarks }
    val result = import()
    if (name != null) {
        MmkvManager.decodeAllServerList().firstOrNull { MmkvManager.decodeServerConfig(it)?.remarks == name }
            ?.let { MmkvManager.setSelectServer(it) }
    }
    return result
}
