/*
 * Reads balance_kopeks as a Long, giving null on any error or non-numeric value.
 */
package com.belvetec.ang.cabinet

internal suspend fun FastConnectTopupActivity.fetchFreshBalance(): Long? = try {
    (api.getBalance()["balance_kopeks"] as? Number)?.toLong()
} catch (error: Throwable) { null }
