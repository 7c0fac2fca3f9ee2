package com.belvetec.ang.util

import android.content.Context

object Utils {

    /** Folder of the geo assets the core reads: the app's external "assets" folder, else an internal one. */
    fun userAssetPath(context: Context?): String {
        if (context == null) return ""
        return (context.getExternalFilesDir("assets") ?: context.getDir("assets", Context.MODE_PRIVATE)).absolutePath
    }
}
