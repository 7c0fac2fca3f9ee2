/*
 * Loads gift configuration from the API; failures yield null instead.
 */
package com.belvetec.ang.cabinet

internal suspend fun FastConnectGiftActivity.fetchGiftConfig(): CabinetApiClient.GiftConfig? = runCatching {
    api.getGiftConfig()
}.getOrNull()
