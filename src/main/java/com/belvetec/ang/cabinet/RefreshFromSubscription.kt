/*
 * Downloads the user's subscription and replaces the stored servers with a fresh import. It then
 * tries to reselect the previously chosen server by matching its remarks. It returns true only
 * when the whole sequence completes. The onlyStubs argument serves as a side output and is set to
 * whether every imported server was a placeholder.
 */
package com.belvetec.ang.cabinet

import com.belvetec.ang.handler.AngConfigManager
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.util.HttpUtil
import java.util.Objects
import kotlin.jvm.internal.Ref
import unnamed.CrashReporter as TelemetryReporter

internal fun FastConnectServersActivity.refreshFromSubscription(onlyStubs: Ref.BooleanRef): Boolean {
    try {
        val api = CabinetApi(Objects.requireNonNull(applicationContext))
        // A missing login or subscription URL ends the call with false before any stored data is
        // touched.
        if (!api.isLoggedIn()) return false

        val subUrl = api.getSubscriptionUrlWithFallback()
        if (subUrl.isNullOrBlank()) return false

        // The remarks are captured before the guids are removed below. The value is null when
        // nothing is selected or its config cannot be decoded.
        val prevName = MmkvManager.selectServer
            ?.let { MmkvManager.decodeServerConfig(it)?.remarks }

        // The downloaded content is only checked for emptiness and cached later. The import below
        // is given subUrl itself, not this text.
        val content = HttpUtil.getUrlContentWithUserAgent(subUrl, null, 20000)
        if (content.isNullOrBlank()) {
            TelemetryReporter.reportErrorThrottled(
                applicationContext,
                "subscription",
                "empty_response",
                "подписка вернула пусто"
            )
            return false
        }

        // 1) очистить старые подписки
        MmkvManager.decodeSubscriptions().forEach { MmkvManager.removeSubscription(it.guid) }
        MmkvManager.removeServerViaSubid(RESTORE_SUBID)

        // 2) импортировать заново
        AngConfigManager.importBatchConfig(subUrl, "", true)

        // 3) если все плейсхолдеры — пометим, но НЕ подменяем контент
        onlyStubs.element = MmkvManager.isAllServersPlaceholder()
        MmkvManager.removePlaceholderServers()


        // Content is cached only when real servers remain, so an empty or stub-only result never
        // replaces the last stored copy. A failure to save is ignored.
        if (!onlyStubs.element && MmkvManager.decodeAllServerList().isNotEmpty()) {
            try {
                api.setLastSubscriptionContent(content)
            } catch (_: Throwable) {
            }
        }

        // The first server in list order whose remarks equal the old name wins. If none matches,
        // selectServer is left unchanged.
        if (!prevName.isNullOrBlank()) {
            val newKey = MmkvManager.decodeAllServerList().firstOrNull { key ->
                val p = MmkvManager.decodeServerConfig(key)
                p?.remarks == prevName
            }
            if (newKey != null) MmkvManager.selectServer = newKey
        }

        return true
    } catch (_: Throwable) {
        return false
    }
}
