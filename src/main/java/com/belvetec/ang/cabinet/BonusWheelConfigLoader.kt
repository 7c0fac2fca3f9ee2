/*
 * Runs api.getWheelConfig on the IO dispatcher and returns its map unchanged.
 */
package com.belvetec.ang.cabinet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FastConnectPromoActivity.fetchWheelConfig(): Map<String, Any?> = withContext(Dispatchers.IO) { api.getWheelConfig() }
