/*
 * Asks NetUtils for the best profile with default settings, excluding the activity's connect
 * blacklist; any exception gives null.
 */
package com.belvetec.ang.cabinet

import unnamed.NetUtils
import com.belvetec.ang.dto.ProfileItem

/** Следующий сервер вне чёрного списка; при ошибке — null. */
suspend fun pickNextServer(activity: FastConnectMainActivity): ProfileItem? {
    return runCatching {
        val ctx = activity.applicationContext
        NetUtils.pickBestProfileWithDefaults(
            ctx,
            blacklist = activity.connectBlacklist,
        )
    }.getOrNull()
}
