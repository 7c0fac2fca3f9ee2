/*
 * Renews a subscription. The renewal option is picked off the main thread, and the top-up screen
 * opens when no option exists. Otherwise a label and tariff parameters are built and a purchase
 * flow runs in the activity's lifecycle scope. On completion the expiry banner is rebuilt, with
 * any exception from that rebuild dropped.
 */
package com.belvetec.ang.cabinet

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.PurchaseFlow

internal fun runExpiryBannerSetup(scope: CoroutineScope, activity: FastConnectMainActivity) {
    // Errors from setupExpiryBanner are caught and ignored.
    runCatching {
        activity.setupExpiryBanner()
    }
}

/**
 * Продление подписки: выбирает вариант по умолчанию и проводит покупку
 * через PurchaseFlow; если вариантов нет — открывает экран пополнения.
 */
suspend fun CoroutineScope.payRenewal(activity: FastConnectMainActivity, preferTariffId: Int?) {
    val opt = withContext(Dispatchers.IO) { pickRenewalOption(activity, preferTariffId) } ?: run {
        activity.startActivity(Intent(activity, FastConnectTopupActivity::class.java))
        // Returns from payRenewal itself, so no purchase is started.
        return
    }
    // For example, a tariff named Basic with 30 days gives "Basic · 30 " plus the activity's word
    // for days.
    val label = "${opt.name} · ${opt.days} ${activity.pluralDays(opt.days)}"
    val price = opt.price
    val opts = mapOf("tariff_id" to opt.tariffId, "period_days" to opt.days)
    val onComplete = { runExpiryBannerSetup(this, activity) }
    val api = CabinetApi(activity)
    // The flow is launched in the activity's scope, so it ends with the activity's lifecycle.
    activity.lifecycleScope.launch {
        PurchaseFlow(
            api,
            activity,
            label,
            "Подписка продлится сразу после оплаты.",
            price,
            "tariff",
            opts,
            onComplete,
        ).run()
    }
}
