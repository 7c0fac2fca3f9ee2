/*
 * Fetches notifications from the first of three list keys present, otherwise returns an empty
 * list.
 */
package com.belvetec.ang.cabinet

suspend fun loadNotificationHistory(api: CabinetApi): List<Map<String, Any?>> =
    api.getNotificationHistory().let { (it["notifications"] ?: it["history"] ?: it["items"]) as? List<Map<String, Any?>> }.orEmpty()
