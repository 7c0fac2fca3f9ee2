package com.belvetec.ang.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.belvetec.ang.dto.AppInfo

object AppManagerUtil {

    /** The installed apps, this one aside, that ask for network access: those the tunnel can leave out. */
    fun loadNetworkAppList(context: Context): List<AppInfo> {
        val pm = context.packageManager
        return pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)
            .filter { it.packageName != context.packageName && it.requestedPermissions?.contains(Manifest.permission.INTERNET) == true }
            .mapNotNull { pkg ->
                val app = pkg.applicationInfo ?: return@mapNotNull null
                AppInfo(app.loadLabel(pm), pkg.packageName, runCatching { app.loadIcon(pm) }.getOrNull())
            }
    }
}
