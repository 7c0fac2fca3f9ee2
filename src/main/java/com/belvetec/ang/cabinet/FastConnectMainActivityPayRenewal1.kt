package com.belvetec.ang.cabinet

import kotlinx.coroutines.CoroutineScope

/** What follows a renewal paid from the banner: the banner is set up again. */
object `FastConnectMainActivity$payRenewal$1` {
    @JvmStatic
    fun runExpiryBannerSetup(scope: CoroutineScope, activity: FastConnectMainActivity): Any {
        com.belvetec.ang.cabinet.runExpiryBannerSetup(scope, activity)
        return Unit
    }
}
