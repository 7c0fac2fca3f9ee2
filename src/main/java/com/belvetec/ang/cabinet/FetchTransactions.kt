/*
 * Fetches the transaction history response through the activity's api.
 */
package com.belvetec.ang.cabinet

internal suspend fun FastConnectTopupActivity.fetchTransactions() = api.getTransactions()
