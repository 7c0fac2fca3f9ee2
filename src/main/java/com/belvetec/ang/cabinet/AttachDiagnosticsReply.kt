package com.belvetec.ang.cabinet

/**
 * Prefixes the report so the reply is marked as diagnostics in the ticket thread.
 */
private suspend fun FastConnectTicketChatActivity.sendDiagnosticsReply(report: String) = api.replyToTicket(
    ticketId,
    "[Диагностика]\n$report"
)
