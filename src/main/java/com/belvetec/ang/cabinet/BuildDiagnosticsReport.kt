package com.belvetec.ang.cabinet

import unnamed.SupportDiagnostics as DrawableUtils

/**
 * Runs on the caller's dispatcher, because this function never switches to IO itself.
 */
internal suspend fun FastConnectTicketChatActivity.buildDiagnosticsReport() = DrawableUtils.collectDiagnostics(this)
