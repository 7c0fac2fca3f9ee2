/*
 * Asks api to reset this card user's devices; failures reach the caller.
 */
package com.belvetec.ang.cabinet

internal suspend fun AdminUserCardActivity.resetUserDevices() = api.resetUserDevices(userId)
