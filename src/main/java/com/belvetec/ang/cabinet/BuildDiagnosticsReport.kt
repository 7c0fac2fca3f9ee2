package com.belvetec.ang.cabinet

import unnamed.MxClient as DrawableUtils

/**
 * Runs on the caller's dispatcher, because this function never switches to IO itself.
 */
internal suspend fun FastConnectTicketChatActivity.buildDiagnosticsReport() = DrawableUtils.collectDiagnostics(this)
