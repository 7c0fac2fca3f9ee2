/*
 * Replies to the ticket with the report beneath a diagnostics header line.
 */
package com.belvetec.ang.cabinet

internal suspend fun FastConnectTicketChatActivity.sendDiagnosticsReply(report: String) = api.replyToTicket(
    ticketId,
    "[Диагностика]\n$report"
)
