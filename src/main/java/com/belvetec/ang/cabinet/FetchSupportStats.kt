/*
 * Requests the support statistics map from the API for this activity.
 */
package com.belvetec.ang.cabinet

suspend fun FastConnectTicketChatActivity.fetchSupportStats() = api.getSupportStats()
