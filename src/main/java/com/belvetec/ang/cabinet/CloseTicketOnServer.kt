/*
 * Marks this activity's ticket as closed through the admin status endpoint.
 */
package com.belvetec.ang.cabinet

suspend fun FastConnectTicketChatActivity.closeTicketOnServer() = api.updateAdminTicketStatus(ticketId, "closed")
