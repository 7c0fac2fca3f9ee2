package com.belvetec.ang.cabinet

import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Who invited the user (`has_referrer`, `referrer_name`); empty when that is unknown. A network call: not on the main thread. */
fun fetchReferrerInfo(activity: FastConnectPromoActivity): Map<String, Any?> = activity.api.getMyReferrer()

/**
 * Sends a friend's code. Once the server takes it, the block shows the friend; otherwise the button
 * comes back and a toast gives the reason.
 */
suspend fun applyReferrerCode(button: TextView, activity: FastConnectPromoActivity, box: LinearLayout, code: String) {
    try {
        withContext(Dispatchers.IO) { activity.api.applyReferralCode(code) }
        Toast.makeText(activity, "Код друга применён", Toast.LENGTH_SHORT).show()
        ReferrerBlockLoader(box, activity).load()
    } catch (e: Exception) {
        button.isEnabled = true
        Toast.makeText(activity, "Код не принят: ${BonusUi.error(e)}", Toast.LENGTH_LONG).show()
    }
}
