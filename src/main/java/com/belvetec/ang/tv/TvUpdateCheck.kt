package com.belvetec.ang.tv

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.belvetec.ang.cabinet.UpdateChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.DownloadDialogClickListener
import unnamed.UpdateCoroutine

// UpdateChecker's part for the TV home screen: its update button and its background check, which
// the phone's main screen runs too.

/**
 * Checks for a newer version and offers it in a dialog whose "Скачать" downloads and installs it
 * (DownloadDialogClickListener). Without [force] nothing is asked in manual mode; with it, "no
 * update" is said too.
 */
fun UpdateChecker.checkAndPrompt(activity: TvMainActivity, force: Boolean = false) {
    if (!force && getUpdateMode(activity) == "manual") return
    requestUpdateCheck(activity) { info ->
        if (activity.isFinishing || activity.isDestroyed) return@requestUpdateCheck
        if (info == null) {
            if (force) Toast.makeText(activity, "Установлена последняя версия", Toast.LENGTH_SHORT).show()
            return@requestUpdateCheck
        }
        val notes = filterItemsByType(info.changelog, true).take(3).joinToString("\n") { "• ${it.title}" }
        AlertDialog.Builder(activity)
            .setTitle("Доступна версия ${info.version}")
            .setMessage(notes.ifEmpty { "Мелкие улучшения и исправления." })
            .setPositiveButton("Скачать", DownloadDialogClickListener(activity, info.apkUrl, info.version, 3))
            .setNegativeButton("Позже", null)
            .show()
    }
}

/**
 * The periodic check (both main screens run it at most every 12 hours): records the time in
 * [prefs] "last_check_ts", then notifies once per newer version (UpdateCoroutine kind 3).
 */
suspend fun UpdateChecker.backgroundCheck(context: Context, prefs: SharedPreferences) {
    prefs.edit().putLong("last_check_ts", System.currentTimeMillis()).apply()
    @Suppress("UNCHECKED_CAST")
    withContext(Dispatchers.IO, UpdateCoroutine(context.applicationContext, null, 3) as suspend CoroutineScope.() -> Any?)
}
