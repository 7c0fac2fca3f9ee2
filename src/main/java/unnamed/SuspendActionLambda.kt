package unnamed

import com.belvetec.ang.cabinet.CabinetApi
import com.belvetec.ang.cabinet.UpdateChecker
import com.belvetec.ang.tv.TvPairActivity
import com.belvetec.ang.tv.TvUpdateActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspend actions started from the app's screens, [kind] picks one. 14: the six digits typed on
 * the TV are redeemed for a session of the account that made the code; a refused code shows BAD.
 * 18: the TV update screen found no newer version; the feed's notes of the installed version are
 * saved and handed to its callback (an UpdateCallback) on the main thread.
 */
class SuspendActionLambda private constructor(
    private val kind: Int,
    private val target: Any?,
    private val arg: Any?,
) : suspend (CoroutineScope) -> Any? {
    constructor(target: Any?, arg: Any?, completion: Continuation<*>?, kind: Int) : this(kind, target, arg)

    override suspend fun invoke(scope: CoroutineScope): Any? {
        if (kind == 14) redeemTvCode(target as TvPairActivity, arg as String) else showInstalledNotes(target as TvUpdateActivity)
        return Unit
    }

    private suspend fun redeemTvCode(activity: TvPairActivity, code: String) {
        val api = CabinetApi(activity.applicationContext)
        try {
            val session = withContext(Dispatchers.IO) { api.pairRedeem(code) }
            api.handleAuthResponse(session)
            if (!api.isLoggedIn()) throw IllegalStateException("no session in the answer")
        } catch (e: Exception) {
            if (TvPairActivity.isNetworkError(activity, e)) {
                // Cleared so the next digit starts a new code.
                activity.input.setLength(0)
                activity.setState(PairStatus.OFFLINE, null)
            } else {
                activity.setState(PairStatus.BAD, null)
            }
            return
        }
        activity.pollingJob?.cancel()
        activity.setState(PairStatus.CHECKING, "ТЕЛЕВИЗОР ПРИВЯЗАН")
        runTvPairSession(0, activity)
    }

    private suspend fun showInstalledNotes(activity: TvUpdateActivity) {
        val notes = withContext(Dispatchers.IO) {
            val release = UpdateChecker.fetchLatestRelease() ?: return@withContext null
            val version = (release["tag_name"] as? String).orEmpty().trimStart('v')
            if (version != UpdateChecker.CURRENT_VERSION) return@withContext null
            UpdateChecker.parseChangelog(release["body"] as? String ?: "")
                .also { UpdateChecker.saveNotes(activity.applicationContext, version, it) }
        } ?: return
        withContext(Dispatchers.Main) { (arg as UpdateCallback).invoke(notes) }
    }
}
