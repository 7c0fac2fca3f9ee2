package com.belvetec.ang.handler

import com.belvetec.ang.AppConfig
import com.belvetec.ang.util.MessageUtil

object SettingsChangeManager {

    /** Asks a running tunnel to restart so that changed settings apply; nothing when none runs. */
    fun makeRestartService() {
        val service = V2RayServiceManager.runningService() ?: return
        MessageUtil.sendMsg2Service(service, AppConfig.MSG_STATE_RESTART, "")
    }
}
