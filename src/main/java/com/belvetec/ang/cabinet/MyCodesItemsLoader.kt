/*
 * Returns the "items" list from api.getMyPromocodes, fetched on IO. It returns null if the call
 * throws or items isn't a list.
 */
package com.belvetec.ang.cabinet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FastConnectPromoActivity.fetchMyCodeItems(): List<Map<String, Any>>? = withContext(Dispatchers.IO) {
    runCatching { val res = api.getMyPromocodes(); @Suppress("UNCHECKED_CAST") (res["items"] as? List<Map<String, Any>>) }.getOrNull()
}
