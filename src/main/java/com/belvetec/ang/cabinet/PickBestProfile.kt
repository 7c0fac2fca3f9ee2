package com.belvetec.ang.cabinet

import android.content.Context
import unnamed.NetTuner
import unnamed.ServerResult

/** Лучший сервер относительно [current]; null при сбое. */
suspend fun pickBestProfile(ctx: Context, current: String): ServerResult? =
    runCatching { NetTuner.pickBestProfileWithDefaults(ctx.applicationContext, current) }
        .getOrNull()
