package com.belvetec.ang.util

import android.content.Context
import android.content.Intent
import com.belvetec.ang.AppConfig
import java.io.Serializable

/** Messages between the screens and the VPN service, as broadcasts within the app. */
object MessageUtil {

    /** To the running VPN service (e.g. AppConfig.MSG_STATE_RESTART); lost when none runs. */
    fun sendMsg2Service(ctx: Context, what: Int, content: Serializable) {
        send(ctx, AppConfig.BROADCAST_ACTION_SERVICE, what, content)
    }

    /** To the screens: the service's state (AppConfig.MSG_STATE_*). */
    fun sendMsg2UI(ctx: Context, what: Int, content: Serializable) {
        send(ctx, AppConfig.BROADCAST_ACTION_ACTIVITY, what, content)
    }

    private fun send(ctx: Context, action: String, what: Int, content: Serializable) {
        ctx.sendBroadcast(
            Intent(action).setPackage(ctx.packageName).putExtra("key", what).putExtra("content", content)
        )
    }
}
