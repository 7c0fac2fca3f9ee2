/*
 * Passes userId, the device hwid and the new name n to api.renameUserDevice.
 */
package com.belvetec.ang.cabinet

suspend fun AdminUserCardActivity.renameDevice(hwid: String, n: String) =
    api.renameUserDevice(userId, hwid, n)
