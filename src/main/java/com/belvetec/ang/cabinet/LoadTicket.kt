/*
 * Fetches the ticket from the admin or user endpoint, depending on isAdmin.
 */
package com.belvetec.ang.cabinet

suspend fun FastConnectTicketChatActivity.loadTicket() = if (isAdmin()) api.getAdminTicket(ticketId) else api.getTicket(ticketId)
