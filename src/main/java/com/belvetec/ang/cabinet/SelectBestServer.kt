/*
 * Asks NetTuner on the IO dispatcher for the best profile, starting from the current selection. If
 * one is returned, it becomes the selected server, the service is told to restart and the activity
 * closes. Otherwise a long toast is shown.
 */
package com.belvetec.ang.cabinet

import android.widget.Toast
import com.belvetec.ang.AppConfig
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.util.MessageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.NetTuner

internal suspend fun FastConnectServersActivity.selectBestServer() {
    // Pick the best profile on a background thread
    val best = withContext(Dispatchers.IO) {
        runCatching {
            NetTuner.pickBestProfileWithDefaults(applicationContext, MmkvManager.selectServer)
        }.getOrNull()
    }

    // No usable server (or the check failed): tell the user
    val bestGuid = best?.guid
    if (bestGuid != null) {
        MmkvManager.selectServer = bestGuid
        try {
            // A failure to message the service is ignored, so the new selection is kept and the
            // activity still finishes.
            MessageUtil.sendMsg2Service(
                this@selectBestServer,
                AppConfig.MSG_STATE_RESTART,
                ""
            )
        } catch (_: Throwable) {

        }
        finish()
    } else {
        Toast.makeText(
            this@selectBestServer,
            "Серверы недоступны — проверьте интернет",
            Toast.LENGTH_LONG
        ).show()
    }
}
