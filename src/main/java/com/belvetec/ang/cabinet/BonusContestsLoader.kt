/*
 * Runs api.getContests on the IO dispatcher and returns its result unchanged.
 */
package com.belvetec.ang.cabinet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FastConnectPromoActivity.fetchContests(): List<Map<String, Any?>> = withContext(Dispatchers.IO) { api.getContests() }
