/*
 * Fetches the raw balance response through the activity's api.
 */
package com.belvetec.ang.cabinet

internal suspend fun FastConnectTopupActivity.fetchBalance() = api.getBalance()
