package com.belvetec.ang.cabinet

/**
 * Errors from the request are not caught here and reach the caller.
 */
suspend fun loadNotificationHistory(api: CabinetApi): List<Map<String, Any?>> =
    api.getNotificationHistory()
