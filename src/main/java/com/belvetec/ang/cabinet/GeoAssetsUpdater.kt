package com.belvetec.ang.cabinet

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.UpdateCoroutine

/**
 * Refreshes the routing rule files (geoip.dat, geosite.dat) in the core's assets folder: each one
 * older than a day is downloaded again (UpdateCoroutine kind 1). Queued at start-up by
 * StartupSteps.scheduleGeoAssetsUpdate.
 */
class GeoAssetsUpdater(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    @Suppress("UNCHECKED_CAST")
    override suspend fun doWork(): Result =
        withContext(Dispatchers.IO, UpdateCoroutine(this, null, 1) as suspend CoroutineScope.() -> Any?) as Result

    companion object {
        /** File name in the assets folder → where it is downloaded from. */
        @JvmField
        val geoAssetUrls: Map<String, String> = linkedMapOf(
            "geoip.dat" to "https://portal.example/assets/geoip.dat",
            "geosite.dat" to "https://portal.example/assets/geosite.dat",
        )
    }
}
