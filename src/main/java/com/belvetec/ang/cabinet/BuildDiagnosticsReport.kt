package com.belvetec.ang.cabinet

import unnamed.MxClient

/**
 * Runs on the caller's dispatcher, because this function never switches to IO itself.
 */
internal suspend fun FastConnectTicketChatActivity.buildDiagnosticsReport() = MxClient.collectDiagnostics(this)
