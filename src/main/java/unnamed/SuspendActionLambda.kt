package unnamed

import com.belvetec.ang.cabinet.UpdateChecker
import com.belvetec.ang.tv.TvUpdateActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspend actions started from the app's screens, [kind] picks one. 18: the TV update screen found
 * no newer version; the feed's notes of the installed version are saved and handed to its
 * callback (an UpdateCallback) on the main thread.
 */
class SuspendActionLambda private constructor(
    private val kind: Int,
    private val target: Any?,
    private val arg: Any?,
) : suspend (CoroutineScope) -> Any? {
    constructor(target: Any?, arg: Any?, completion: Continuation<*>?, kind: Int) : this(kind, target, arg)

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val activity = target as TvUpdateActivity
        val notes = withContext(Dispatchers.IO) {
            val release = UpdateChecker.fetchLatestRelease() ?: return@withContext null
            val version = (release["tag_name"] as? String).orEmpty().trimStart('v')
            if (version != UpdateChecker.CURRENT_VERSION) return@withContext null
            UpdateChecker.parseChangelog(release["body"] as? String ?: "")
                .also { UpdateChecker.saveNotes(activity.applicationContext, version, it) }
        } ?: return Unit
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.Main, ConfigTaskLambda(arg, notes, null, 10) as suspend CoroutineScope.() -> Any?)
        return Unit
    }
}
