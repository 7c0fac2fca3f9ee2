package com.belvetec.ang.cabinet

import android.content.Context

/**
 * Флаги подписки: (нет активной подписки, пробный период).
 * При ошибке запроса оба флага false.
 */
suspend fun subscriptionFlags(context: Context): Pair<Boolean, Boolean> =
    try {
        val api = CabinetApi(context.applicationContext)
        val info = api.getSubscriptionInfo()
        val subscription = info["subscription"] as? Map<String, Any?>
        val daysLeft = (subscription?.get("days_left") as? Number)?.toInt() ?: 0
        // A missing subscription, or days_left missing or ≤ 0, counts as no active subscription. A
        // non-Boolean is_trial reads as false.
        Pair(subscription == null || daysLeft <= 0, subscription?.get("is_trial") as? Boolean == true)
    } catch (t: Throwable) {
        // On failure the result looks like an active subscription that is not a trial.
        Pair(false, false)
    }
