/*
 * Places a gift purchase paid from the balance, sending the period's first value and the trimmed
 * note; failures yield null.
 */
package com.belvetec.ang.cabinet

internal suspend fun FastConnectGiftActivity.createGiftPurchase(
    tier: FastConnectGiftActivity.Tier,
    period: Pair<Int, *>,
    recipientType: String,
    recipientValue: String,
): CabinetApiClient.GiftPurchaseResult? = runCatching {
    api.createGiftPurchase(
        tier.id,
        period.first,
        recipientType,
        recipientValue,
        note.trim(),
        "balance",
    )
}.getOrNull()
