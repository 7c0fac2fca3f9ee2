/*
 * Checks a gift recipient through the API; any thrown failure becomes null.
 */
package com.belvetec.ang.cabinet

internal suspend fun FastConnectGiftActivity.checkRecipient(type: String, value: String): CabinetApiClient.GiftRecipientCheck? {
    return runCatching { api.checkGiftRecipient(type, value) }.getOrNull()
}
