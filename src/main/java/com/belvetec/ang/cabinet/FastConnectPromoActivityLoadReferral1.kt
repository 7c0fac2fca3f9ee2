package com.belvetec.ang.cabinet

import android.content.Intent
import android.view.View

/** The clicks of the invite block of [FastConnectPromoActivity]. */
object `FastConnectPromoActivity$loadReferral$1` {
    /** Copies the user's own referral code. */
    @JvmStatic
    fun onReferralClick(act: FastConnectPromoActivity, view: View) {
        act.referralCode?.let { BonusUi.copy(act, it, "Код скопирован") }
    }

    /** Shares the invite link through the system's share sheet. */
    @JvmStatic
    fun onShareClick(act: FastConnectPromoActivity, link: String, view: View) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Подключайся к VPN по моей ссылке: $link")
        act.startActivity(Intent.createChooser(send, "Пригласить друга"))
    }
}
