package unnamed

import android.content.Intent
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.cabinet.CabinetApi
import com.belvetec.ang.tv.TvMainActivity
import com.belvetec.ang.tv.TvPairActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The cabinet requests of TV pairing (blocking, run off the main thread): mode 1 opens a pairing
 * session for the QR, mode 0 loads the account the TV was just paired with.
 */
internal fun createTvSession(activity: TvPairActivity, mode: Int): Any? {
    val api = CabinetApi(activity.applicationContext)
    if (mode == 1) return api.pairTvCreate()
    // The user cached for the main screen (e-mail); a failure leaves the one from the login.
    return runCatching { api.getMe() }.getOrNull()
}

/**
 * Asks every 2 s whether the phone has approved the session. Approval signs the TV in and goes on
 * to the main screen; an expired session gets a new QR; while the server is out of reach the
 * screen shows OFFLINE (only when it was waiting, so typed digits stay).
 */
internal suspend fun pollTvSession(activity: TvPairActivity, sessionId: String) {
    val api = CabinetApi(activity.applicationContext)
    while (true) {
        delay(2000L)
        val answer = try {
            withContext(Dispatchers.IO) { api.pairTvPoll(sessionId) }
        } catch (e: CabinetApiException) {
            if (e.code == 404 || e.code == 410) {
                activity.lifecycleScope.launch { runTvPairSession(1, activity) }
                return
            }
            Log.w("FC.TV.Pair", "tv session poll failed", e)
            continue
        } catch (e: Exception) {
            if (TvPairActivity.isNetworkError(activity, e) && activity.state == PairStatus.WAITING) {
                activity.setState(PairStatus.OFFLINE, null)
            }
            continue
        }
        if (activity.state == PairStatus.OFFLINE) activity.setState(PairStatus.WAITING, null)
        if (answer["status"] == "approved") {
            api.handleAuthResponse(answer)
            activity.setState(PairStatus.CHECKING, "ТЕЛЕВИЗОР ПРИВЯЗАН")
            runTvPairSession(0, activity)
            return
        }
    }
}

/** The TV is paired: its main screen replaces the pairing screens. */
internal fun openTvMainScreen(activity: TvPairActivity) {
    if (activity.isFinishing) return
    activity.startActivity(
        Intent(activity, TvMainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    )
    activity.finish()
}
