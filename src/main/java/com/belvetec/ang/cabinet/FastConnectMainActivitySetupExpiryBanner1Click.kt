package com.belvetec.ang.cabinet

import android.view.View

/** A tap on the expiry banner or its button: the renewal, the current tariff preferred. */
object `FastConnectMainActivity$setupExpiryBanner$1` {
    @JvmStatic
    fun onRenewClick(activity: FastConnectMainActivity, tariffId: Int?, view: View) {
        activity.payRenewal(tariffId)
    }
}
