/*
 * Builds a TV pairing session. Mode 0 creates it in the background, then opens the main screen
 * 2000 ms later. Other modes turn the returned session_id into a QR deep link and start polling.
 * If the id is empty or any error occurs, the screen asks for manual code entry, or shows OFFLINE
 * on network errors.
 */
package unnamed

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.tv.TvPairActivity
import com.belvetec.ang.util.QRCodeDecoder
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val QR_SIZE = 600
private const val REG_BASE_URI = "https://portal.example/tv"
private const val POLL_INTERVAL_MS = 2000L

internal suspend fun runTvPairSession(mode: Int, activity: TvPairActivity) = when (mode) {
    // Runs the background request, then schedules the follow-up step.
    0 -> {
        withContext(Dispatchers.IO) { createTvSession(activity, 0) }
        activity.mainHandler.postDelayed({ openTvMainScreen(activity) }, POLL_INTERVAL_MS)
        Unit
    }
    // QR session flow with inline error fallback to manual code.
    else -> try {
        val response = withContext(Dispatchers.IO) { createTvSession(activity, 1) }
        // A response that is not a map throws here, and the catch below handles it.
        val sessionId = (response as Map<*, *>)["session_id"] as? String
        if (sessionId.isNullOrEmpty()) {
            activity.setState(
                PairingState.WAITING,
                "QR НЕДОСТУПЕН — ВВЕДИТЕ КОД"
            )
        } else {
            // URL-encoding keeps any characters in the session id valid in the query string.
            val deepLink = "$REG_BASE_URI?s=" + URLEncoder.encode(sessionId, "UTF-8")
            val qrBitmap = QRCodeDecoder.createQRCode(deepLink, QR_SIZE)
            activity.qrImage.setImageBitmap(qrBitmap)
            // Clears a leftover error message only while the state is still WAITING.
            if (activity.state == PairingState.WAITING) {
                activity.setState(PairingState.WAITING, null)
            }
            // Cancelling first ensures that only one poll runs per session.
            activity.pollingJob?.cancel()
            activity.pollingJob = activity.lifecycleScope.launch {
                pollTvSession(activity, sessionId)
            }
        }
    } catch (e: Exception) {
        Log.w("FC.TV.Pair", "tv session create failed", e)
        if (TvPairActivity.isNetworkError(activity, e)) {
            activity.setState(PairingState.OFFLINE, null)
        } else {
            activity.setState(
                PairingState.WAITING,
                "QR НЕДОСТУПЕН — ВВЕДИТЕ КОД"
            )
        }
    }
}
