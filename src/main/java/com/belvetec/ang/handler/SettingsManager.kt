package com.belvetec.ang.handler

import com.belvetec.ang.AppConfig

object SettingsManager {

    /** The core's local SOCKS port: the setting when it holds a number, else 10808. */
    fun getSocksPort(): Int =
        MmkvManager.decodeSettingsString(AppConfig.PREF_SOCKS_PORT)?.toIntOrNull() ?: AppConfig.DEFAULT_SOCKS_PORT
}
