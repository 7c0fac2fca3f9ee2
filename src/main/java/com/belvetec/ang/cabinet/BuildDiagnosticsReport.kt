package com.belvetec.ang.cabinet

import unnamed.DrawableUtils

/**
 * Runs on the caller's dispatcher, because this function never switches to IO itself.
 */
private suspend fun FastConnectTicketChatActivity.buildDiagnosticsReport() = DrawableUtils.collectDiagnostics(this)
