/*
 * Fetches subscription info and returns (expired, trial). A missing days_left counts as 0 and
 * therefore expired, is_trial must equal true, and any throw yields (false, false).
 */
package com.belvetec.ang.cabinet

/** (isExpired, isTrial) — isExpired: days_left <= 0; isTrial: подписка пробная. */
internal fun readSubscriptionState(activity: FastConnectServersActivity): Pair<Boolean, Boolean> = try {
    val info = CabinetApi(activity.applicationContext).getSubscriptionInfo()
    val sub = info["subscription"] as? Map<*, *>
    val days = (sub?.get("days_left") as? Number)?.toInt() ?: 0
    val isTrial = sub?.get("is_trial") == true
    Pair(days <= 0, isTrial)
} catch (_: Throwable) { Pair(false, false) }
