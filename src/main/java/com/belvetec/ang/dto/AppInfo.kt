package com.belvetec.ang.dto

import android.graphics.drawable.Drawable

/** An installed app as the per-app list shows it. */
data class AppInfo(val appName: CharSequence, val packageName: String, val appIcon: Drawable?)
