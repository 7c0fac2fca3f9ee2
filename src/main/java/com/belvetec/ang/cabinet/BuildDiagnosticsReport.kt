/*
 * Collects a diagnostics report for this activity through DiagnosticsCollector.
 */
package com.belvetec.ang.cabinet

import unnamed.DiagnosticsCollector

internal suspend fun FastConnectTicketChatActivity.buildDiagnosticsReport() = DiagnosticsCollector.collectDiagnostics(this)
