/*
 * Asks api to remove the device with this hwid from this card's user.
 */
package com.belvetec.ang.cabinet

internal suspend fun AdminUserCardActivity.deleteUserDevice(hwid: String) = api.deleteUserDevice(userId, hwid)
