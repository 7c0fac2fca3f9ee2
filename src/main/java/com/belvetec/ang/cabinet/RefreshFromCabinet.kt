/*
 * Refreshes the server list from the cabinet. An IO block reads the subscription info and, if days
 * remain, downloads and imports the subscription content. The refresh UI is then reset and the
 * servers reloaded. One outcome follows: the expired placeholder route, a restore from the last
 * saved content when offline with an empty list, or a Toast. onDone is invoked once on each path.
 */
package com.belvetec.ang.cabinet

import android.content.Intent
import android.widget.ImageView
import android.widget.Toast
import com.belvetec.ang.handler.AngConfigManager
import com.belvetec.ang.handler.MmkvManager
import java.util.SortedSet
import java.util.TreeSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ========== Обновление списка из кабинета ==========
/** [silent] = false: всегда с Toast; true: Toast только при изменении списка. */
internal suspend fun refreshFromCabinet(activity: FastConnectServersActivity, icon: ImageView, silent: Boolean = false, onDone: (() -> Unit)? = null, namesBefore: SortedSet<String> = TreeSet()) {
    var expired = false
    val ok = withContext(Dispatchers.IO) {
        try {
            val info = CabinetApi(activity.applicationContext).getSubscriptionInfo()
            val sub = info?.get("subscription") as? Map<*, *>
            val daysLeft = (sub?.get("days_left") as? Number)?.toInt() ?: 0
            expired = daysLeft <= 0
            // A missing subscription map or days_left becomes 0 and counts as expired; that path
            // reports success without importing anything.
            if (daysLeft <= 0) {
                MmkvManager.removePlaceholderServers()
                return@withContext true
            }
            val url = CabinetApi(activity.applicationContext).getSubscriptionUrlWithFallback() ?: return@withContext false
            val content = SubscriptionUtil.tryDecodeSubscriptionContent(SubscriptionUtil.contentFromUrl(url)) ?: return@withContext false
            AngConfigManager.importBatchConfig(content, activity.RESTORE_SUBID, true)
            MmkvManager.removePlaceholderServers()
            true
        } catch (_: Throwable) {
            false
        }
    }
    // Runs on every outcome, and before the branches, because the checks below read activity.all
    // as refilled by loadServers.
    icon.clearAnimation()
    activity.refreshing = false
    activity.loadServers()
    if (expired) {
        activity.routePlaceholder()
        onDone?.invoke()
    } else if (!ok && activity.all.isEmpty()) {
        val restored = withContext(Dispatchers.IO) {
            try {
                val saved = CabinetApi(activity.applicationContext).getLastSubscriptionContent()
                if (!saved.isNullOrBlank()) {
                    // The RESTORE_SUBID group is cleared first, so the saved content is imported
                    // into an empty group.
                    MmkvManager.removeServerViaSubid(activity.RESTORE_SUBID)
                    AngConfigManager.importBatchConfig(saved, activity.RESTORE_SUBID, true)
                    MmkvManager.removePlaceholderServers()
                    // Restore counts as successful only if some server exists afterwards.
                    MmkvManager.decodeAllServerList().isNotEmpty()
                } else false
            } catch (_: Throwable) { false }
        }
        if (restored) {
            activity.loadServers()
            if (!silent) Toast.makeText(activity, "Нет связи с сервером — показан сохранённый список", Toast.LENGTH_LONG).show()
            onDone?.invoke()
        } else if (!silent) {
            activity.startActivity(Intent(activity, FastConnectLimitedNetActivity::class.java))
            onDone?.invoke()
        } else {
            // Silent calls with nothing to restore fall back to refreshServersList, then reload.
            withContext(Dispatchers.IO) { activity.refreshServersList() }
            activity.loadServers()
            onDone?.invoke()
        }
    } else {
        if (ok && silent) {
            val namesAfter = activity.all.map { it.name }.toSortedSet()
            val diff = namesAfter.size - namesBefore.size
            // Names are compared as sorted sets. For example, {A,B} becoming {A,B,C} gives "+1",
            // while {A,B} becoming {A,C} gives diff 0 and the plain message.
            if (namesAfter != namesBefore) {
                val msg = when {
                    diff > 0 -> "Список серверов обновлён (+$diff)"
                    diff < 0 -> "Список серверов обновлён ($diff)"
                    else -> "Список серверов обновлён"
                }
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
            }
        } else if (!silent) {
            Toast.makeText(activity, if (ok) "Готово: серверов ${activity.all.size}" else "Не удалось обновить (нет входа или сети)", Toast.LENGTH_SHORT).show()
        }
        onDone?.invoke()
    }
}
