/*
 * Runs an endless watchdog loop that probes the tunnel each cycle through
 * FailoverManager.checkAndFailover and keeps two measures of failure: a consecutive-failure streak
 * with its start time, and a sliding window of the last five results. From these it decides
 * whether to wait, fail over automatically to another server, or reconnect the selected server in
 * manual mode. All streak state lives in local variables, while shared FailoverManager fields such
 * as monitoring, networkChanged, cycleCount and blacklist are reset here at set points. Each cycle
 * ends in FailoverManager.pollUntil with a delay chosen from failure state, power mode and battery
 * level. When that wait reports a network change, the loop resets its counters and runs a separate
 * recovery path instead.
 */
package unnamed

import android.content.Context
import android.os.BatteryManager
import android.os.PowerManager
import android.util.Log
import com.tencent.mmkv.MMKV
import com.belvetec.ang.handler.MmkvManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loops until the coroutine scope stops being active. windowMs is the minimum age a failure streak
 * must reach before a restart. switchThreshold is how many failures among the last five probes
 * count as flapping.
 */
suspend fun CoroutineScope.runMonitor(
    context: Context,
    windowMs: Long,
    switchThreshold: Int,
    callback: FailoverCallback,
) {
    // A restart needs at least three consecutive failures and a streak at least windowMs old. For
    // example, with windowMs=120000 and failures at 0 s, 20 s and 40 s, failCount is 3 but elapsed
    // is 40 s, so nothing restarts. Polling continues every 20 s until a failure lands at or after
    // 120 s.
    val threshold = 3
    var failCount = 0
    var passCount = 0
    var firstFailTime = 0L
    // Holds the results of the last five probes, with true meaning passed; it is cleared after
    // every switch, reconnect or network change.
    val recentResults = ArrayDeque<Boolean>()
    // Set when runFailover does not return true; it slows polling to 45 s until a probe passes or
    // the network changes.
    var wasAllNodesDown = false
    // Counts automatic failovers since the last passing probe, so that a repeated failover can be
    // escalated.
    var consecutiveSwitches = 0
    var manualReconnects = 0
    // Stays false until two passes in a row; while false, polling runs every 6 s, and every switch
    // or reconnect clears it again.
    var trafficConfirmed = false
    Log.e(
        "FastConnect",
        "[Failover] монитор запущен (интервал=60000ms, порог=$threshold за ≥${windowMs / 1000}с)",
    )
    // Waits 8 s before the first probe.
    delay(8_000L)
    while (isActive) {
        // With the feature off, the loop clears the streak, the window and the shared flags and
        // idles for 60 s without probing. consecutiveSwitches, manualReconnects and
        // trafficConfirmed are kept.
        if (!FeatureSwitches.isFeatureEnabled("failover_enabled")) {
            failCount = 0
            passCount = 0
            recentResults.clear()
            wasAllNodesDown = false
            FailoverManager.monitoring = false
            FailoverManager.networkChanged = false
            delay(60_000L)
            continue
        }
        // Re-evaluated every cycle, so the mode can change between iterations and depends on how
        // many manual reconnects have already been made.
        val useAutoFailover = FailoverManager.needsFailover(manualReconnects, context)
        val ok = FailoverManager.checkAndFailover(context, useAutoFailover)
        recentResults.addLast(ok)
        // Keeps only the newest five results. For example, a sixth probe pushes out the oldest
        // one.
        while (recentResults.size > 5) {
            recentResults.removeFirst()
        }
        val windowFails = recentResults.count { !it }
        // Captured before the streak is updated, so that a failure following a pass can mark the
        // start of a new streak.
        val prevStreak = failCount
        if (ok) {
            passCount += 1
            failCount = 0
            firstFailTime = 0L
            consecutiveSwitches = 0
            manualReconnects = 0
            wasAllNodesDown = false
            FailoverManager.cycleCount = 0
            // Runs once per confirmation, because trafficConfirmed stays true until a later switch
            // or reconnect resets it.
            if (!trafficConfirmed && passCount >= 2) {
                trafficConfirmed = true
                Log.e(
                    "FastConnect",
                    "[Failover] трафик подтверждён ($passCount успеха подряд) — обычный режим",
                )
                // После подтверждения трафика — фоновый тюн сети.
                try { NetTuner.scheduleTuneIfStale(context) } catch (e: Throwable) { }
                // При подтверждённом трафике — подтянуть свежий конфиг, если протух (≥30 мин).
                try {
                    val sp = ConfigStore.mmkv()
                    // A missing fetched_at decodes as 0, which makes the age huge, so the fetch
                    // always fires the first time.
                    val age = System.currentTimeMillis() - sp.decodeLong("fetched_at", 0L)
                    // The fetch runs in a new IO scope that is not a child of the monitor, so
                    // stopping the monitor does not cancel it.
                    if (age >= 30 * 60_000L) CoroutineScope(
                        Dispatchers.IO,
                    ).launch { try { FetchConfigJob.run(force = true, domain = FetchConfigJob.DOMAIN_OTHER) } catch (e: Throwable) { } }
                } catch (e: Throwable) { }
                // Подтянуть реестр замен, если протух (≥6ч).
                try {
                    val sp = CarrierRulesStore.mmkv()
                    val age = System.currentTimeMillis() - sp.decodeLong("fetched_at", 0L)
                    // Six hours is 21,600,000 ms.
                    if (age >= 6 * 60 * 60_000L) CoroutineScope(
                        Dispatchers.IO,
                    ).launch { try { FetchConfigJob.run(force = true, domain = FetchConfigJob.DOMAIN_CARRIER_RULES) } catch (e: Throwable) { } }
                } catch (e: Throwable) { }
            }
        } else {
            if (prevStreak == 0) firstFailTime = System.currentTimeMillis()
            failCount += 1
            passCount = 0
        }
        // Also entered on a passing probe while the window still holds switchThreshold failures.
        // In that case failCount is 0, so elapsed is 0 and only shouldSwitch can be true.
        if (!ok || windowFails >= switchThreshold) {
            val elapsed = if (failCount > 0) System.currentTimeMillis() - firstFailTime else 0L
            val shouldRestart = failCount >= threshold && elapsed >= windowMs
            // Requires a full window of five results. For example, with switchThreshold=3, the
            // results F,T,F,T,F hold three failures, so a switch is due in auto mode.
            val shouldSwitch =
                useAutoFailover && recentResults.size >= 5 && windowFails >= switchThreshold
            if (!ok) {
                Log.w(
                    "FastConnect",
                    "[Failover] проба провалена (серия $failCount/$threshold за ${elapsed /
                        1000L}с, окно $windowFails/${recentResults.size}, " +
                            "подтверждён=$trafficConfirmed, авто=$useAutoFailover)",
                )
            }
            // Under cooldown nothing is reset, so the same conditions are evaluated again on the
            // next cycle.
            if ((shouldRestart || shouldSwitch) && !FailoverManager.isCooldownOver()) {
                Log.w(
                    "FastConnect",
                    "[Failover] перезапуск нужен, но пауза между автоперезапусками ещё не вышла — ждём",
                )
            } else if (shouldRestart || shouldSwitch) {
                if (useAutoFailover) {
                    // The first failover since the last pass goes ahead plainly; any further one
                    // sets networkChanged before runFailover is called.
                    if (consecutiveSwitches >= 1) {
                        FailoverManager.networkChanged = true
                        Log.w(
                            "FastConnect",
                            "[Failover] мягкая смена не помогла ($consecutiveSwitches) → полный перезапуск туннеля",
                        )
                    }
                    consecutiveSwitches++
                    if (shouldSwitch && !shouldRestart) {
                        Log.w(
                            "FastConnect",
                            "[Failover] сервер флапает ($windowFails из ${recentResults.size} проб провалено) → переключаемся",
                        )
                    }
                    // result holds either the Boolean from runFailover or the caught Throwable, so
                    // an exception never escapes the loop.
                    val result =
                        try {
                            FailoverManager.runFailover(context, callback)
                        } catch (t: Throwable) {
                            t
                        }
                    if (result is Throwable) {
                        Log.e(
                            "FastConnect",
                            "[Failover] ошибка переключения",
                            result,
                        )
                    }
                    // Only a true Boolean counts as switched; a false result or an exception both
                    // take the all-nodes-down branch.
                    val switched = result is Boolean && result
                    // The counters are reset on both outcomes, so the new or retained server is
                    // judged on a fresh window.
                    recentResults.clear()
                    passCount = 0
                    failCount = 0
                    firstFailTime = 0L
                    if (switched) {
                        trafficConfirmed = false
                        // Gives the new connection 6 s to settle, then restarts the loop without
                        // the usual poll wait.
                        delay(6_000L)
                        continue
                    } else {
                        wasAllNodesDown = true
                        Log.w(
                            "FastConnect",
                            "[Failover] все ноды в ЧС — держим текущую, замедляем проверку",
                        )
                    }
                } else if (shouldRestart) {
                    // Manual mode reacts only to shouldRestart, so flapping alone never triggers a
                    // reconnect here.
                    val selectServer = MmkvManager.getSelectServer()
                    failCount = 0
                    firstFailTime = 0L
                    passCount = 0
                    recentResults.clear()
                    // With no selected server, the counters are still reset but nothing
                    // reconnects, and the loop falls through to polling.
                    if (!selectServer.isNullOrBlank()) {
                        manualReconnects++
                        FailoverManager.networkChanged = true
                        Log.w(
                            "FastConnect",
                            "[Failover] ручной режим: узел не пропускает трафик → переподнимаем его же (попытка $manualReconnects)",
                        )
                        FailoverManager.reconnect(
                            context,
                            selectServer,
                            callback,
                            "Связь пропала — переподключаемся…",
                            true,
                        )
                        trafficConfirmed = false
                        delay(6_000L)
                        continue
                    }
                }
            }
        }
        // The delay is chosen in priority order: all nodes down gives 45 s, an active failure
        // streak 20 s, and unconfirmed traffic 6 s; only confirmed traffic reaches the
        // power-dependent intervals.
        val pollDelay: Long =
            if (wasAllNodesDown) {
                45_000L
            } else if (failCount > 0) {
                20_000L
            } else if (!trafficConfirmed) {
                6_000L
            } else {
                val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
                val interval =
                    if (pm == null) {
                        60_000L
                    } else if (
                        try {
                            // Each power query is wrapped in try, and a failing query counts as
                            // false so that the next case is tried.
                            pm.isDeviceIdleMode
                        } catch (e: Exception) {
                            false
                        }
                    ) {
                        600_000L
                    } else if (
                        try {
                            pm.isPowerSaveMode
                        } catch (e: Exception) {
                            false
                        }
                    ) {
                        300_000L
                    } else {
                        val screenOn =
                            try {
                                // If the query fails, the screen is assumed to be on, which leads
                                // to the shorter interval.
                                pm.isInteractive
                            } catch (e: Exception) {
                                true
                            }
                        // The battery-saver setting is read from the "fc_battery" MMKV store, with
                        // a default of enabled.
                        val battSaverEnabled =
                            MMKV
                                .mmkvWithID("fc_battery")
                                .decodeBool("enabled", true)
                        val lowBattery =
                            try {
                                val bm =
                                    context.getSystemService(Context.BATTERY_SERVICE) as?
                                        BatteryManager
                                if (bm == null) {
                                    false
                                } else {
                                    val level =
                                        bm.getIntProperty(
                                            BatteryManager.BATTERY_PROPERTY_CAPACITY,
                                        )
                                    val status =
                                        bm.getIntProperty(
                                            BatteryManager.BATTERY_PROPERTY_STATUS,
                                        )
                                    // Counts as low only at 1–20 % while not charging or full; a
                                    // capacity reading of 0 or below is not counted.
                                    level in 1..20 &&
                                        status != BatteryManager.BATTERY_STATUS_CHARGING &&
                                        status != BatteryManager.BATTERY_STATUS_FULL
                                }
                            } catch (e: Exception) {
                                false
                            }
                        // The result is 60 s whenever the screen is on, or when the saver is off
                        // and the battery is not low. It is 300 s when the saver is on, the screen
                        // is off and the battery is low, and 180 s in the remaining screen-off
                        // cases.
                        if (battSaverEnabled && !screenOn && lowBattery) {
                            300_000L
                        } else if ((!battSaverEnabled || screenOn) && (screenOn || !lowBattery)) {
                            60_000L
                        } else {
                            180_000L
                        }
                    }
                if (interval < 60_000L) 60_000L else interval
            }
        // true — за время ожидания сменилась сеть
        if (!FailoverManager.pollUntil(pollDelay)) {
            // If no network change was reported, the loop simply starts its next cycle.
            continue
        }
        // Resets the streak, the window, cycleCount and the blacklist. consecutiveSwitches,
        // manualReconnects and trafficConfirmed carry over into the recovery path.
        FailoverManager.monitoring = false
        FailoverManager.networkChanged = false
        failCount = 0
        firstFailTime = 0L
        passCount = 0
        recentResults.clear()
        wasAllNodesDown = false
        FailoverManager.cycleCount = 0
        FailoverManager.blacklist.clear()
        // The network type is refreshed before wifiConnected is read, and a null value counts as
        // not on Wi-Fi.
        FailoverManager.refreshNetworkType()
        val onWifi = FailoverManager.wifiConnected == true
        val currentServer = MmkvManager.getSelectServer()
        val currentRemarks = currentServer?.let { MmkvManager.decodeServerConfig(it) }?.remarks
        val onPaidNode =
            currentRemarks != null &&
                (currentRemarks.contains("БС") || currentRemarks.contains("BS"))
        val auto = FailoverManager.needsFailover(manualReconnects, context)
        Log.e(
            "FastConnect",
            "[Failover] сеть сменилась (wifi=$onWifi, текущая БС=$onPaidNode, авто=$auto) → проверяем туннель",
        )
        // With the feature off, the counters have already been reset, and the loop returns to
        // normal polling without probing.
        if (!FeatureSwitches.isFeatureEnabled("failover_net_switch")) {
            continue
        }
        // Applies only in auto mode, on Wi-Fi, with a current server whose remarks contain one of
        // those markers, and only after the cooldown; runCatching turns any exception into false.
        if (auto && onWifi && onPaidNode && FailoverManager.isCooldownOver()) {
            val switched =
                runCatching { FailoverManager.switchForNetwork(context, callback) }.getOrDefault(false)
            if (switched) {
                trafficConfirmed = false
                delay(6_000L)
                continue
            }
        }
        delay(2_000L)
        // Probes up to twice with auto failover disabled, first after 2 s and then after another 4
        // s.
        var alive = FailoverManager.checkAndFailover(context, false)
        if (!alive) {
            delay(4_000L)
            alive = FailoverManager.checkAndFailover(context, false)
        }
        if (alive) {
            Log.e(
                "FastConnect",
                "[Failover] после смены сети туннель жив — не перезапускаем",
            )
            // Seeded with 1, so one more pass confirms traffic if it was not already confirmed.
            passCount = 1
            continue
        }
        if (!FailoverManager.isCooldownOver()) {
            Log.w(
                "FastConnect",
                "[Failover] туннель не идёт после смены сети, но пауза между автоперезапусками не вышла — ждём",
            )
            // Seeds a failure streak, so the regular restart logic and the 20 s polling take over
            // once the cooldown ends.
            failCount = 1
            firstFailTime = System.currentTimeMillis()
            continue
        }
        // Сервер, который уже работал в этой сети
        val candidate = if (auto) FailoverManager.workingServerForNetwork(context) else null
        if (candidate != null && candidate != MmkvManager.getSelectServer()) {
            // The candidate is probed on the IO dispatcher before any switch to it is made.
            val available =
                withContext(Dispatchers.IO) { FailoverManager.probeServer(candidate, context) }
            if (available) {
                val candidateRemarks = MmkvManager.decodeServerConfig(candidate)?.remarks
                Log.e(
                    "FastConnect",
                    "[Failover] в этой сети уже работал ${candidateRemarks ?: candidate} → переключаемся сразу",
                )
                FailoverManager.networkChanged = true
                val switched =
                    FailoverManager.switchToServer(
                        context,
                        candidate,
                        callback,
                        "Возвращаемся на ${candidateRemarks ?: "рабочий сервер"}…",
                    )
                if (switched) {
                    trafficConfirmed = false
                    delay(6_000L)
                    continue
                }
            }
        }
        val selectServer = MmkvManager.getSelectServer()
        // Falls back to reconnecting the current server; with none selected, only trafficConfirmed
        // is cleared, which keeps polling at 6 s.
        if (!selectServer.isNullOrBlank()) {
            val remarks = MmkvManager.decodeServerConfig(selectServer)?.remarks ?: selectServer
            Log.e(
                "FastConnect",
                "[Failover] смена сети, трафик не идёт → переподключаем $remarks",
            )
            FailoverManager.networkChanged = true
            FailoverManager.reconnect(
                context,
                selectServer,
                callback,
                "Сеть изменилась — переподключаемся…",
                true,
            )
            trafficConfirmed = false
            delay(6_000L)
        } else {
            trafficConfirmed = false
        }
    }
    // Reached only when the loop condition finds the scope inactive; a cancellation thrown from a
    // suspended delay leaves the function without reaching it.
    Log.e("FastConnect", "[Failover] монитор остановлен")
}
