/*
 * Refreshes the balance in kopeks; any thrown failure yields null.
 */
package com.belvetec.ang.cabinet

internal suspend fun FastConnectGiftActivity.fetchBalanceKopeks(): Int? = runCatching {
    api.refreshBalanceKopeks()
}.getOrNull()
